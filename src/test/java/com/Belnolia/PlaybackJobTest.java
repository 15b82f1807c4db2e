/*
 * Drives a fish-eye camera's playback screen end to end. The shared open() path registers and logs
 * in a user, adds the camera, fetches the node list, opens the live view and taps its playback
 * button. AcRemotePlay is then started from the intent that tap produced, and its handle goes into
 * the field p. Each test then taps buttons on p and waits on the main looper. It reads the time
 * bar's private fields by reflection to check the recording areas and the play position.
 */
package com.Belnolia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.TextView;

import com.Belnolia.entity.Config;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.thread.AddNodeThread;
import com.Belnolia.utils.CommonData;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseDevList;
import com.Player.web.websocket.ClientCore;
import com.Player.web.websocket.DeviceTypeDef;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 8: playback of a fish-eye camera (cameras.txt: FISHEYE00003, 00:30-01:00 and 20:00-22:00 daily), from its live view. */
public class PlaybackJobTest extends AppTestBase {
	/**
	 * The playback screen that open() starts; it stays null in a test that fails before reaching
	 * it.
	 */
	private AcRemotePlay p;

	@After
	public void close() {
		// Destroying the screen after each test stops whatever it is still playing, so nothing
		// carries into the next test.
		if (p != null)
			p.onDestroy();
	}

	@Test
	public void todaysRecordingsPlayPauseResumeAndSave() throws Exception {
		open();
		Calendar c = Calendar.getInstance();
		assertEquals(String.format("%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)),
				text(R.id.time_pick));
		settle(1000);
		// Areas are seconds of the day: 00:30 is 1800 and 01:00 is 3600, while 20:00 is 72000 and
		// 22:00 is 79200.
		List<int[]> bar = get(p.timeBar, "areas");
		assertEquals(2, bar.size());
		assertArrayEquals(new int[] { 1800, 3600 }, bar.get(0));
		assertArrayEquals(new int[] { 72000, 79200 }, bar.get(1));
		int at = position();
		// Playback opens at the start of the first recording, so the position lands just after
		// 1800.
		assertTrue(at >= 1800 && at < 1810);
		settle(3000);
		assertTrue(position() >= at + 2);
		click(R.id.btn_play);
		at = position();
		settle(3000);
		// While paused, no frame steps are posted, so the position must not move at all over 3 s.
		assertEquals(at, position());
		click(R.id.btn_play);
		settle(3000);
		assertTrue(position() >= at + 2);
		// letting go of the bar at 20:30 plays from there
		float x = p.timeBar.getWidth() * 73800f / 86400;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			p.timeBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
		settle(1000);
		// The 600 s tolerance leaves room for rounding from the pixel position to seconds.
		assertTrue(Math.abs(position() - 73800) < 600);

		click(R.id.btn_snap);
		String images = Config.UserImageDir + "Fish/", videos = Config.UserVideoDir + "Fish/";
		assertEquals(p.getString(R.string.image_save_in) + images, toast());
		assertTrue(new File(images).list()[0].endsWith(".jpg"));
		click(R.id.btn_record);
		settle(3000);
		click(R.id.btn_record);
		assertEquals(p.getString(R.string.video_save_in) + videos, toast());
		File video = new File(videos).listFiles()[0];
		assertTrue(video.getName().endsWith(".mjpeg") && video.length() > 0);
	}

	@Test
	public void speedStepsOnlyWhilePlayingAndStopsAtItsLimits() throws Exception {
		open();
		click(R.id.btn_fast);
		// Before anything plays, a speed change is refused with a toast.
		assertEquals(p.getString(R.string.wait_for_play), toast());
		settle(1000);
		for (String s : new String[] { "x2", "x4", "x8", "x16", "x32" })
			step(R.id.btn_fast, s);
		int at = position();
		settle(2000);
		// At x32 each one-second frame moves the position by 32 s, so 2 s plus the 800 ms in
		// position() must add at least 32.
		assertTrue(position() >= at + 32);
		click(R.id.btn_fast);
		assertEquals(p.getString(R.string.max_speed), toast());
		for (String s : new String[] { "x16", "x8", "x4", "x2", "x1", "-x2", "-x4" })
			step(R.id.btn_slow, s);
		click(R.id.btn_slow);
		assertEquals(p.getString(R.string.min_speed), toast());
		// Hitting the lower limit leaves the last accepted speed, -x4, on screen.
		assertEquals("-x4", text(R.id.speed_text));
	}

	@Test
	public void aDayWithoutRecordingsFailsTheSearchAndStops() throws Exception {
		open();
		settle(1000);
		click(R.id.time_pick);
		// The picker's first day: long before the days the camera keeps.
		Dialog d = ShadowDialog.getLatestDialog();
		DatePicker picker = d.findViewById(R.id.time_picker_date);
		Calendar last = Calendar.getInstance();
		last.setTimeInMillis(picker.getMaxDate());
		// The picker's latest selectable day falls in the current year.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), last.get(Calendar.YEAR));
		picker.updateDate(2015, 0, 1);
		d.findViewById(R.id.time_picker_ok).performClick();
		settle(300);
		// 2015-01-01 has no recordings, so the search fails, yet the chosen date is still shown.
		assertEquals(p.getString(R.string.search_f), toast());
		assertEquals("2015-01-01", text(R.id.time_pick));
		click(R.id.btn_fast);
		// A failed search leaves nothing playing, so speed taps are refused again.
		assertEquals(p.getString(R.string.wait_for_play), toast());
	}

	/** The camera added after a login, the app's node list, its live view, then the playback button. */
	private void open() {
		ClientCore core = ClientCore.getInstance();
		Handler h = new Handler();
		core.registerUser("u", "p", "e", h);
		core.loginServerAtUserId(RuntimeEnvironment.getApplication(), "u", "p", h);
		new AddNodeThread(Robolectric.buildActivity(Activity.class).setup().get(), "Fish", "FISHEYE00003", 1, "admin",
				"123456", 0, DeviceTypeDef.DEVICE_FISHEYE).execute();
		final List<PlayNode> nodes = new ArrayList<PlayNode>();
		core.getNodeList("", 0, 0, new Handler() {
			public void handleMessage(Message m) {
				for (DevItemInfo i : ((ResponseDevList) m.obj).b.nodes)
					nodes.add(PlayNode.ChangeData(i));
			}
		});
		// The node-list reply arrives through the handler, and this pause lets it fill nodes
		// before the list is used.
		settle(100);
		CommonData.GetChildrenRoute(nodes);
		((AppMain) RuntimeEnvironment.getApplication()).setNodeList(nodes);
		// The first node is the camera just added, opened with one channel.
		AcFishLive live = start(AcFishLive.class, new Intent().putExtra("playNode", nodes.get(0)).putExtra("channlSize", 1));
		live.findViewById(R.id.playback).performClick();
		Intent i = next(live);
		// The playback intent must name the camera by the same connection parameters the node
		// holds.
		assertEquals(nodes.get(0).connecParams, i.getStringExtra("currentId"));
		p = start(AcRemotePlay.class, i);
	}

	private void click(int id) {
		p.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A speed tap: its thread answers through the main looper. */
	private void step(int id, String speed) throws Exception {
		click(id);
		// The check is polled every 20 ms for up to about 2 s, until the speed text matches.
		for (int i = 0; i < 100 && !speed.equals(text(R.id.speed_text)); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(speed, text(R.id.speed_text));
	}

	private String text(int id) {
		return ((TextView) p.findViewById(id)).getText().toString();
	}

	/** The time bar's play position (seconds of the day) after its next update, which comes every 500 ms. */
	private int position() throws Exception {
		// 800 ms is more than one 500 ms update, so the value read is fresh.
		Thread.sleep(800);
		shadowOf(Looper.getMainLooper()).idle();
		return get(p.timeBar, "position");
	}

	@SuppressWarnings("unchecked")
	private static <T> T get(Object o, String name) throws Exception {
		// getDeclaredField sees only fields declared on the object's own class, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		// The cast is unchecked, so a wrong expected type fails only when the caller uses the
		// value.
		return (T) f.get(o);
	}
}
