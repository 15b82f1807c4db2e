/*
 * Checks the support rules as the screens use them: the device list and its routes, the thumbnail
 * built from channel snapshots, and the location-permission answer behind the AP button. login()
 * sets up a user with two devices and returns the intent AcLogin starts. Each test then launches
 * AcMain from that intent or works on AcLogin directly. Rows are built through the list adapter,
 * and permission requests are answered by hand through the activity's shadow.
 */
package com.Belnolia;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES;
import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Belnolia.entity.Config;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.utils.CommonData;
import com.Player.web.websocket.ClientCore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

/** The support rules as the screens join them: the device list, its thumbnails, permission answers. */
public class SupportRulesTest extends AppTestBase {

	/** A user with a cloud camera of 2 channels and an IP box of 1, logged in through AcLogin: its next screen. */
	private static Intent login() {
		ClientCore c = ClientCore.getInstance();
		Handler h = new Handler(Looper.getMainLooper());
		c.registerUser("u", "p", "", h);
		c.loginServerAtUserId(null, "u", "p", h);
		// The cloud device, reached by its id, with two channels.
		c.addNodeInfoEx("Cam", "", 1, 2, 1009, "cam1", null, 0, "admin", "", 2, 2, 1, 0, new ArrayList<String>(), 0, h);
		// The IP device, reached by address and port, with one channel.
		c.addNodeInfoEx("Box", "", 1, 0, 2060, null, "10.0.0.9", 34567, "admin", "", 1, 1, 1, 0, new ArrayList<String>(), 0, h);
		AcLogin a = start(AcLogin.class, null);
		a.editUser.setText("u");
		a.editPassword.setText("p");
		a.findViewById(R.id.btnLogin).performClick();
		settle(300);
		// After the login completes, the intent AcLogin started is what opens the main screen.
		return next(a);
	}

	private static View row(ListView list, int i) {
		// A null convert view makes the adapter build a fresh row, so each call reflects current
		// data.
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void listShowsDevicesWithRoutesAndFindsNodes() throws Exception {
		ListView list = start(AcMain.class, login()).findViewById(R.id.lvLive);
		until(() -> list.getAdapter().getCount() > 0);
		// Only the two devices are rows; their channels do not add rows.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Cam", ((TextView) row(list, 0).findViewById(R.id.device_name)).getText().toString());
		assertEquals("Box", ((TextView) row(list, 1).findViewById(R.id.device_name)).getText().toString());
		assertEquals(2, ((PlayNode) list.getAdapter().getItem(0)).getChildrenCount());
		List<PlayNode> all = ((AppMain) RuntimeEnvironment.getApplication()).getNodeList();
		// The flat list holds Cam, its 2 channels, Box and its 1 channel, which makes 5, so index
		// 2 is Cam's second channel and index 4 is Box's channel.
		assertEquals(5, all.size());
		PlayNode ch2 = all.get(2);
		assertEquals("Cam/CH2", ch2.getRoute());
		assertEquals("Box/CH1", all.get(4).getRoute());
		// A node is found both by its node id and by its device id, and an unknown id gives null.
		assertSame(ch2, CommonData.getNodeByID(all, ch2.node.dwNodeId));
		assertSame(ch2, CommonData.getNodeByID(all, ch2.getDeviceId()));
		assertNull(CommonData.getNodeByID(all, "no such node"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void thumbnailJoinsTheChannelSnapshots() throws Exception {
		Intent main = login();
		String id = ((AppMain) RuntimeEnvironment.getApplication()).getNodeList().get(0).node.dwNodeId;
		String dir = Config.ThumbDir + id + "/";
		new File(dir).mkdirs();
		// the last thumbnail is in the folder too and must not be joined again
		snap(dir + id + ".jpg", Color.GREEN);
		snap(dir + "a.png", Color.RED);
		snap(dir + "b.png", Color.BLUE);
		ListView list = start(AcMain.class, main).findViewById(R.id.lvLive);
		until(() -> thumb(list, 0) != null);
		Bitmap thumb = thumb(list, 0);
		// The snapshots sit side by side in name order, so red fills the left half and blue the
		// right half.
		assertEquals(Color.RED, thumb.getPixel(thumb.getWidth() / 4, thumb.getHeight() / 2));
		assertEquals(Color.BLUE, thumb.getPixel(thumb.getWidth() * 3 / 4, thumb.getHeight() / 2));
		// The thumbnail file still exists and is not empty after the thumbnail is built.
		assertTrue(new File(dir + id + ".jpg").length() > 0);
		// The IP device has no snapshot folder, so its row shows no bitmap.
		assertNull(thumb(list, 1));
	}

	private static Bitmap thumb(ListView list, int i) {
		return ((BitmapDrawable) ((ImageView) row(list, i).findViewById(R.id.device_thumb)).getDrawable()).getBitmap();
	}

	private static void snap(String path, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream os = new FileOutputStream(path)) {
			// PNG is lossless, so the quality value is ignored and the colour is read back
			// exactly.
			b.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
	}

	@Test
	public void apButtonActsOnThePermissionAnswer() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		app.denyPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
		AcLogin a = start(AcLogin.class, null);
		a.findViewById(R.id.btn_AP).performClick();
		answer(a);
		// A denied location permission gives a toast and opens no screen.
		assertEquals(a.getString(R.string.permission_wifi), toast());
		assertNull(next(a));
		a.findViewById(R.id.btn_AP).performClick();
		// The grant is given after the second request, and answer() still sees it because it
		// checks the state only when it answers.
		app.grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
		answer(a);
		assertEquals(AcApList.class.getName(), next(a).getComponent().getClassName());
	}

	/** Answers the latest permission request as the system would, with the permissions' state now. */
	private static void answer(Activity a) {
		settle(100);
		ShadowActivity s = shadowOf(a);
		Intent req = null;
		// All pending requests are drained and only the newest is kept.
		for (ShadowActivity.IntentForResult r; (r = s.getNextStartedActivityForResult()) != null;)
			req = r.intent;
		String[] names = req.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES);
		int[] res = new int[names.length];
		for (int i = 0; i < names.length; i++)
			res[i] = a.checkSelfPermission(names[i]);
		s.receiveResult(req, Activity.RESULT_OK, new Intent().putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, names)
				.putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, res));
		settle(100);
	}
}
