/*
 * Robolectric tests that follow the device list into the live screens and check what the player
 * and its controls do. main() seeds the local list through AddNodeThread and logs in locally, then
 * returns a controller for AcMain so tests can drive its lifecycle. tap() and open() start the
 * screen a row leads to and give it 2 s to begin playing. The small accessors read that screen's
 * canvases, icons and saved files. Playback state is checked through the canvases of
 * FishPlayLayout, and control effects through the files written, the toasts and the commands sent
 * to the player.
 */
package com.Belnolia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Belnolia.entity.Config;
import com.Belnolia.entity.FishPlayLayout;
import com.Belnolia.entity.VideoCanvas;
import com.Belnolia.thread.AddNodeThread;
import com.Player.Core.PlayerCore;
import com.Player.web.websocket.ClientCore;
import com.video.h264.DefualtRecoredThread;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

/** From the device list into the live screens, on the stand-in cameras. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveJobsTest extends AppTestBase {
	/** "id-or-ip:port user pwd channels devType", added as AcAddDevice adds them. */
	static final String DVR = "DVR4CLOUD001 admin 123456 4 0", FISH4 = "DVR4CLOUD001 admin 123456 1 1";

	/** Local mode with the devices added through AddNodeThread, then AcMain showing them. */
	static ActivityController<AcMain> main(String... devs) {
		// getNodeList(true, ...) runs before any add, as in the other tests that fill the local
		// list.
		ClientCore.getInstance().getNodeList(true, "", 0, 0, new Handler());
		// A bare activity serves as the Context for AddNodeThread.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		for (String d : devs) {
			String[] f = d.split(" "), ip = f[0].split(":");
			int ch = Integer.parseInt(f[3]), type = Integer.parseInt(f[4]);
			(ip.length > 1 ? new AddNodeThread(host, f[0], ip[0], Integer.parseInt(ip[1]), 2060, ch, f[1], f[2], 1, type)
					: new AddNodeThread(host, f[0], f[0], ch, f[1], f[2], 1, type)).execute();
			// A short settle after each add keeps the devices in the list in the order given.
			settle(50);
		}
		AcLogin login = start(AcLogin.class, null);
		login.findViewById(R.id.btnLocal).performClick();
		settle(200);
		// AcMain is built from the intent that local login sent, so it carries that intent's
		// extras.
		ActivityController<AcMain> m = Robolectric.buildActivity(AcMain.class, next(login)).setup();
		settle(200);
		return m;
	}

	/** Taps the list row and starts the screen it opens. */
	static ActivityController<? extends Activity> tap(AcMain m, int row) {
		((ListView) m.findViewById(R.id.lvLive)).performItemClick(null, row, row);
		// A one-element array lets the lambda keep the intent it found.
		Intent[] it = new Intent[1];
		until(() -> (it[0] = next(m)) != null);
		return open(it[0]);
	}

	static ActivityController<? extends Activity> open(Intent it) {
		try {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(
					Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it).setup();
			// Two seconds of looper time let the started players reach their first frame before
			// the test checks them.
			settle(2000);
			return c;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static FishPlayLayout play(Activity a) {
		return (FishPlayLayout) a.findViewById(R.id.play_layout);
	}

	static TextView state(VideoCanvas c) {
		// The state text is found by position, as the third child of the canvas view, so a change
		// to that layout breaks these checks.
		return (TextView) ((ViewGroup) c.getView()).getChildAt(2);
	}

	static int icon(Activity a, int id) {
		// Compares icons by the resource id their drawable was created from.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * This click settles 1.5 s rather than the 1 s of AccountJobsTest's click.
	 */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle(1500);
	}

	static void touch(View v, int action) {
		// A single event at (1,1) with down time 0; two ACTION_DOWN calls make the double taps
		// used below.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	static File[] files(String dir) {
		File[] f = new File(dir).listFiles();
		// listFiles returns null for a missing directory, which counts here as no files.
		return f == null ? new File[0] : f;
	}

	@Test
	public void normalCameraPlaysAndWrongPasswordShows() {
		// The second device uses the same id with a wrong password, so every one of its views must
		// show the password error.
		AcMain m = main(DVR, "DVR4CLOUD001 admin bad 4 0").get();
		for (int row = 0; row < 2; row++) {
			Activity a = tap(m, row).get();
			assertTrue(a instanceof AcLive);
			FishPlayLayout fl = play(a);
			for (int i = 0; i < 4; i++) {
				VideoCanvas c = fl.canvas[i];
				if (row == 0) {
					assertTrue(c.isPlayed());
					assertEquals(View.GONE, state(c).getVisibility());
					assertNotNull(c.imgVideo.getDrawable());
				} else {
					assertEquals(a.getString(R.string.NPC_D_MPI_MON_ERROR_USERPWD_ERROR), state(c).getText().toString());
				}
			}
			// The play button shows pause while views play and play when they cannot.
			assertEquals(row == 0 ? R.drawable.pause_sel : R.drawable.play_sel, icon(a, R.id.btn_play));
		}
		// the selected channel's recordings, its connection string as it is
		Activity a = tap(m, 0).get();
		// Touching canvas 2 selects that channel, so playback stops it and sends its connection
		// string.
		touch(play(a).canvas[2].getView(), MotionEvent.ACTION_DOWN);
		click(a, R.id.playback);
		assertFalse(play(a).canvas[2].isPlayed());
		Intent it = next(a);
		assertEquals(((AcLive) a).childList.get(2).connecParams, it.getStringExtra("currentId"));
		assertFalse(it.hasExtra("fromFishEye") || open(it).get().isFinishing());
	}

	@Test
	public void fishEyeAsksChannelCount() {
		// Row 0 plays, while rows 1 to 3 fail in turn on the user, the password and the camera,
		// each with its own toast and no screen.
		ActivityController<AcMain> mc = main(FISH4, "DVR4CLOUD001 guest 123456 1 1", "DVR4CLOUD001 admin bad 1 1", "NOCAMERA0009 admin 123456 1 1");
		AcMain m = mc.get();
		ActivityController<? extends Activity> live = tap(m, 0);
		FishPlayLayout fl = play(live.get());
		// The fisheye view splits into 4 channels, with view i given DevChNo=i.
		assertEquals(4, fl.total);
		for (int i = 0; i < 4; i++) {
			assertTrue(fl.canvas[i].DevId.contains("DevChNo=" + i));
			assertTrue(fl.canvas[i].isPlayed());
		}
		int[] toasts = { R.string.Invaled_UserName, R.string.password_error3, R.string.alarminfo_equipment };
		for (int row = 1; row < 4; row++) {
			((ListView) m.findViewById(R.id.lvLive)).performItemClick(null, row, row);
			String want = m.getString(toasts[row - 1]);
			until(() -> want.equals(toast()));
			assertEquals(want, toast());
			assertNull(next(m));
		}
		// no channels: the view closes at once
		Intent none = new Intent(live.getIntent()).putExtra("channlSize", 0);
		assertTrue(Robolectric.buildActivity(AcFishLive.class, none).create().destroy().get().isFinishing());
		assertEquals(m.getString(R.string.No_device), toast());
		// the list left while the count is asked for: nothing opens
		((ListView) m.findViewById(R.id.lvLive)).performItemClick(null, 0, 0);
		// Destroying the list while the count is asked for must stop the screen from opening
		// later.
		mc.pause().stop().destroy();
		settle(1000);
		assertNull(next(m));
	}

	@Test
	public void liveControls() throws Exception {
		Activity a = tap(main(FISH4).get(), 0).get();
		FishPlayLayout fl = play(a);
		VideoCanvas c = fl.canvas[0];
		// Switching the stream swaps the HD icon for SD, and the frames then arrive 320 pixels
		// wide.
		assertEquals(R.drawable.btn_hd, icon(a, R.id.stream));
		click(a, R.id.stream);
		assertEquals(R.drawable.btn_sd, icon(a, R.id.stream));
		assertEquals(320, ((BitmapDrawable) c.imgVideo.getDrawable()).getBitmap().getWidth());
		click(a, R.id.btn_voice);
		assertTrue(c.IsAudio());
		assertEquals(R.drawable.btn_voice_selected, icon(a, R.id.btn_voice));
		String route = Config.UserImageDir + "DVR4CLOUD001/";
		click(a, R.id.btn_capture);
		assertEquals(a.getString(R.string.image_save_in) + route, toast());
		File[] shots = files(route);
		assertEquals(1, shots.length);
		try (FileInputStream in = new FileInputStream(shots[0])) {
			// JPEG files begin with the bytes FF D8.
			assertEquals(0xFFD8, in.read() << 8 | in.read());
		}
		// Recording for 2 s must leave one file of more than 1000 bytes, and the icon returns to
		// normal once recording stops.
		click(a, R.id.btn_record);
		assertEquals(R.drawable.btn_recording, icon(a, R.id.btn_record));
		settle(2000);
		click(a, R.id.btn_record);
		assertEquals(R.drawable.record_selector, icon(a, R.id.btn_record));
		File[] videos = files(Config.UserVideoDir + "DVR4CLOUD001/");
		assertEquals(1, videos.length);
		assertTrue(videos[0].length() > 1000);
		// The first press stops the view and shows the stop text; the second press plays it again.
		click(a, R.id.btn_play);
		assertEquals(a.getString(R.string.stop), state(c).getText().toString());
		assertEquals(R.drawable.play_sel, icon(a, R.id.btn_play));
		click(a, R.id.btn_play);
		assertTrue(c.isPlayed());
		// double tap (250 ms apart): one view a page, swipe to the next channel, double tap back to the grid
		touch(c.getView(), MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		// Two downs 250 ms apart count as a double tap and switch to one view a page, so the
		// adapter has 4 pages and only the tapped view plays.
		touch(c.getView(), MotionEvent.ACTION_DOWN);
		settle(1000);
		assertEquals(4, fl.getAdapter().getCount());
		assertFalse(fl.canvas[1].isPlayed());
		// Moving to page 1 starts canvas 1 and stops canvas 0.
		fl.setCurrentItem(1);
		settle(1500);
		assertEquals(1, fl.index);
		assertTrue(fl.canvas[1].isPlayed());
		assertFalse(c.isPlayed());
		// Two downs with no time between them also count as a double tap and return to the
		// single-page grid, where all four views play.
		touch(fl.canvas[1].getView(), MotionEvent.ACTION_DOWN);
		touch(fl.canvas[1].getView(), MotionEvent.ACTION_DOWN);
		settle(1500);
		assertEquals(1, fl.getAdapter().getCount());
		for (int i = 0; i < 4; i++)
			assertTrue(fl.canvas[i].isPlayed());
	}

	@Test
	public void controlsRefusedWhenNotPlaying() {
		Activity a = tap(main(FISH4).get(), 0).get();
		// The first press stops playback, so capture and record are refused with toasts and no
		// files.
		click(a, R.id.btn_play);
		a.findViewById(R.id.btn_capture).performClick();
		assertEquals(a.getString(R.string.only_play_snap), toast());
		a.findViewById(R.id.btn_record).performClick();
		assertEquals(a.getString(R.string.only_play_record), toast());
		assertEquals(0, files(Config.UserImageDir + "DVR4CLOUD001/").length);
		assertEquals(0, files(Config.UserVideoDir + "DVR4CLOUD001/").length);
	}

	@Test
	public void ptz() {
		Activity a = tap(main(FISH4).get(), 0).get();
		// One entry is recorded per command as "command:params", so order and values can be
		// compared in full.
		final List<String> sent = new ArrayList<String>();
		VideoCanvas c = play(a).canvas[0];
		// the first view plays on a stand-in player that also notes the PTZ commands it is sent
		PlayerCore p = new PlayerCore(a) {
			// Each override records the call and then lets the real player handle it.
			@Override
			public synchronized int SetPtz(int command, int param) {
				sent.add(command + ":" + param);
				return super.SetPtz(command, param);
			}

			@Override
			public synchronized int SetPtzEx(int command, int data, int p1, int p2) {
				sent.add(command + ":" + data + ":" + p1 + ":" + p2);
				return super.SetPtzEx(command, data, p1, p2);
			}
		};
		// The player is bound to the canvas's device id and image view, the old player is stopped,
		// and the canvas plays through the new one.
		p.InitParam(c.DevId, -1, c.imgVideo);
		c.stop();
		c.player = p;
		c.Play();
		settle(1000);
		// The PTZ buttons sit on banner page 2 and the UTC buttons on page 3.
		ViewPager banner = (ViewPager) a.findViewById(R.id.banner);
		banner.setCurrentItem(2);
		settle(500);
		View up = a.findViewById(R.id.ptz_up);
		touch(up, MotionEvent.ACTION_DOWN);
		touch(up, MotionEvent.ACTION_UP);
		((Spinner) a.findViewById(R.id.Sppreset)).setSelection(7);
		for (int id : new int[] { R.id.action, R.id.add, R.id.clear })
			a.findViewById(id).performClick();
		// The expected list covers the up press and release, then the three preset buttons with
		// spinner position 7.
		assertEquals("[9:5, 0:0, 39:7, 15:7, 16:7]", sent.toString());
		sent.clear();
		a.findViewById(R.id.auto).performClick();
		settle(500);
		// The cruise dialog is the newest dialog after the auto button.
		Dialog d = ShadowDialog.getLatestDialog();
		((Spinner) d.findViewById(R.id.sp_cruise_route)).setSelection(2);
		((Spinner) d.findViewById(R.id.sp_cruise_preset)).setSelection(9);
		settle(500);
		// The seven clicks are expected to send exactly the ten commands below, in this order.
		for (int id : new int[] { R.id.Preset_cruise_add_preset, R.id.Preset_cruise_add_preset, R.id.Preset_cruise_del_preset,
				R.id.Preset_cruise_start, R.id.Preset_cruise_stop, R.id.Preset_cruise_delete, R.id.Preset_cruise_del_preset })
			d.findViewById(id).performClick();
		assertEquals("[30:3:1:9, 31:3:1:1, 32:3:1:4, 30:3:2:9, 31:3:2:1, 32:3:2:4, 33:3:2:0, 37:3:0:0, 38:3:0:0, 40:3:0:0]",
				sent.toString());
		d.dismiss();
		sent.clear();
		// A UTC command sent to this camera must be followed by the unsupported toast.
		banner.setCurrentItem(3);
		settle(500);
		touch(a.findViewById(R.id.utc_up), MotionEvent.ACTION_DOWN);
		settle(1000);
		assertEquals("[103:0:0:0]", sent.toString());
		assertEquals(a.getString(R.string.unsupport_device), toast());
	}

	@Test
	public void talkSendsTheCameraAudioType() throws Exception {
		final AtomicLong fed = new AtomicLong();
		// Every byte read from the microphone gets a fixed pattern and is counted in fed, so it
		// can be set against the bytes the talk sends.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++)
					data[offset + i] = (byte) (i * 37);
				fed.addAndGet(size);
				return size;
			}
		});
		AcMain m = main(FISH4, "127.0.0.2:34567 admin 888888 1 1", "FISHEYE00003 admin 123456 1 1").get();
		// Each row gives the expected audio type, the ratio of recorded to sent bytes, and the
		// last type; for row 1, fed must equal 4 × PPTSentBytes.
		int[][] want = { { 1, 2, 1 }, { 4, 4, 1 }, { 0, 1, 0 } };
		for (int row = 0; row < 3; row++) {
			Activity a = tap(m, row).get();
			PlayerCore p = play(a).canvas[0].player;
			// The counter is reset per row so only this talk's bytes are compared.
			fed.set(0);
			if (row == 2) // sound on: two-way talk, through echo cancellation
				click(a, R.id.btn_voice);
			click(a, R.id.intercom);
			assertTrue(p.IsPPTaudio);
			click(a, R.id.intercom);
			// Waits at most about 1 s of real time for the talk session to finish.
			for (int i = 0; i < 100 && !p.PPTisover; i++)
				Thread.sleep(10);
			assertTrue(fed.get() > 0);
			assertEquals(want[row][0], p.audioppttype);
			assertEquals(fed.get(), p.PPTSentBytes * want[row][1]);
			assertEquals(want[row][2], p.PPTLastType);
			// The processed PCM file appears only for row 2, where sound was on during talk.
			assertEquals(row == 2, new File(Environment.getExternalStorageDirectory(), "process_after.pcm").exists());
		}
		// talk cut off by an interrupt still ends its session, so talk can start again
		Activity a = tap(m, 0).get();
		PlayerCore p = play(a).canvas[0].player;
		click(a, R.id.intercom);
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof DefualtRecoredThread)
				t.interrupt();
		for (int i = 0; i < 100 && !p.PPTisover; i++)
			Thread.sleep(10);
		assertTrue(p.PPTisover);
		assertFalse(p.IsPPTaudio);
	}

	@Test
	public void thumbnailsOfStoppedViews() {
		ActivityController<AcMain> main = main(DVR);
		ActivityController<? extends Activity> live = tap(main.get(), 0);
		// The thumbnails are stored under the device's dvrID.
		String id = live.getIntent().getStringExtra("dvrID");
		live.get().findViewById(R.id.back_btn).performClick();
		assertTrue(live.get().isFinishing());
		main.pause();
		live.pause().stop().destroy();
		settle(200);
		// Leaving the live screen saves one thumbnail per view, so four for this four-channel
		// device.
		assertEquals(4, files(Config.ThumbDir + id).length);
		main.resume();
		// After AcMain resumes, row 0's thumbnail must load from the saved device image.
		ListView lv = (ListView) main.get().findViewById(R.id.lvLive);
		BooleanSupplier thumb = () -> ((BitmapDrawable) ((ImageView) lv.getAdapter().getView(0, null, lv)
				.findViewById(R.id.device_thumb)).getDrawable()).getBitmap() != null;
		until(thumb);
		assertTrue(thumb.getAsBoolean());
		assertTrue(new File(Config.ThumbDir + id + "/" + id + ".jpg").isFile());
	}

	@Test
	public void deviceMenuPush() {
		ActivityController<? extends Activity> live = tap(main(FISH4).get(), 0);
		Activity a = live.get();
		// Opening the menu stops playback and starts the menu screen.
		a.findViewById(R.id.btn_menu).performClick();
		settle(100);
		assertFalse(play(a).canvas[0].isPlayed());
		Intent it = next(a);
		live.pause();
		// The menu opens three times with the same intent, so each open shows the state the last
		// click saved: off, then on, then a failed change after the client is released.
		for (int i = 0; i < 3; i++) {
			CheckBox cb = (CheckBox) open(it).get().findViewById(R.id.cb_alarm_push);
			assertEquals(i == 1, cb.isChecked());
			if (i == 2)
				ClientCore.getInstance().RelaseClient();
			cb.performClick();
			settle(200);
			if (i == 2) {
				assertFalse(cb.isChecked());
				assertEquals(a.getString(R.string.acmenu_push_fail), toast());
			}
		}
		// When the live screen resumes, all four views play again.
		live.resume();
		settle(2000);
		for (int i = 0; i < 4; i++)
			assertTrue(play(a).canvas[i].isPlayed());
	}
}
