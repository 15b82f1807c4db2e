/*
 * Robolectric tests that drive the account screens end to end against the ClientCore singleton,
 * which the base class replaces with a fresh instance before each test. Each test seeds users and
 * devices through ClientCore, starts activities with the base class's start, and acts by setting
 * fields and clicking. It then runs the looper and checks three things: the latest toast, the next
 * started screen, and the rows of AcMain's list. The static helpers are shared with DeviceJobsTest
 * through a static import, so changes to their timing or return values affect both classes.
 */
package com.Belnolia;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.UserInfo;
import com.Belnolia.utils.SharedPrefsUtil;
import com.Belnolia.utils.StreamData;
import com.Player.web.websocket.ClientCore;
import com.alibaba.fastjson.JSON;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** Splash, login, local mode, remembered login, account forms, AP list, logout and exit. */
public class AccountJobsTest extends AppTestBase {

	// The static helpers are shared with DeviceJobsTest.
	static String s(int id) {
		// Resolves strings against the running application, so assertions compare with exactly the
		// text the app shows.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, without key events.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// One second of looper time lets the async work behind a click post its toast or its next
		// screen before the test looks.
		settle(1000);
	}

	static void is(Intent i, Class<?> type) {
		// Fails with a NullPointerException when nothing was started, so it also asserts that a
		// screen was opened.
		assertEquals(type.getName(), i.getComponent().getClassName());
	}

	/**
	 * Starts the target with the very intent that was sent, so any extras the caller put in reach
	 * the new screen.
	 */
	static <T extends Activity> T opens(Activity a, Class<T> type) {
		Intent i = next(a);
		is(i, type);
		T t = start(type, i);
		settle(1000); // background tasks run on real threads
		return t;
	}

	/** Adds a 4-channel DVR to the stand-in server's current list: by cloud id, or by address when ip is given. */
	static void dev(String name, String umid, String ip, int port) {
		// The fourth argument is 2 when no address is given and 0 otherwise; rows() later shows
		// the 4 as the channel count, for example "Cam" + devType 0 + 4 children gives "Cam04;".
		ClientCore.getInstance().addNodeInfoEx(name, "", 1, ip == null ? 2 : 0, 2060, umid, ip, port, "admin",
				"123456", 4, 4, 1, 0, new ArrayList<String>(), 0, new Handler());
	}

	static void account(String user, String pwd, String devName) {
		// Registers, logs in so that dev() adds to this user's list, then logs out, so each test
		// starts logged out with the account ready; dev must run before the logout.
		ClientCore c = ClientCore.getInstance();
		c.registerUser(user, pwd, "m@x", new Handler());
		c.loginServerAtUserId(null, user, pwd, new Handler());
		if (devName != null)
			dev(devName, "DVR4CLOUD001", null, 0);
		c.logoutServer(1, new Handler());
	}

	static PlayNode row(Activity main, int i) {
		return (PlayNode) ((ListView) main.findViewById(R.id.lvLive)).getAdapter().getItem(i);
	}

	/** Each row of AcMain's list: name, device type and channel count. */
	static String rows(Activity main) {
		// Builds one "name devType childCount;" entry per adapter item, so an empty list yields
		// "".
		Adapter ad = ((ListView) main.findViewById(R.id.lvLive)).getAdapter();
		String r = "";
		for (int i = 0; i < ad.getCount(); i++)
			r += row(main, i).getName() + row(main, i).devType + row(main, i).getChildrenCount() + ";";
		return r;
	}

	static AcLogin fill(AcLogin a, String user, String pwd) {
		// Returns the activity so a call can be nested straight into click().
		a.editUser.setText(user);
		a.editPassword.setText(pwd);
		return a;
	}

	/**
	 * The splash waits between 1.5 s and 3.5 s of looper time before opening login, and a
	 * logged-in ClientCore makes a new splash skip straight to AcMain.
	 */
	@Test
	public void splashOpensLoginAfterTwoSecondsOrMainWhenLoggedIn() {
		AcLogo logo = start(AcLogo.class, null);
		settle(1500);
		assertNull(next(logo));
		settle(2000);
		is(next(logo), AcLogin.class);
		assertNull(toast()); // the best server answered: the host was set up
		// The splash must have started push, which is what gives this client an id.
		assertNotNull(PushManager.getInstance().getClientid(logo));
		// Logging back in on the shared ClientCore is what makes the next splash pick AcMain.
		account("u", "p", null);
		ClientCore.getInstance().loginServerAtUserId(null, "u", "p", new Handler());
		is(next(start(AcLogo.class, null)), AcMain.class);
	}

	@Test
	public void loginChecksInputAndPasswordThenLoadsTheList() {
		account("u", "p", "Cam");
		AcLogin a = start(AcLogin.class, null);
		click(a, R.id.btnLogin);
		// The checks run in order (empty name, empty password, wrong password), each on the same
		// activity with the previous toast replaced.
		assertEquals(s(R.string.Enter_LoginName), toast());
		click(fill(a, "u", ""), R.id.btnLogin);
		assertEquals(s(R.string.Enter_LoginPassword), toast());
		click(fill(a, "u", "x"), R.id.btnLogin);
		assertEquals(s(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR), toast());
		click(fill(a, "u", "p"), R.id.btnLogin);
		assertEquals("Cam04;", rows(opens(a, AcMain.class)));
	}

	/** On a 360 dp wide screen "Remember password" takes two lines, and its row shows both. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void rememberPasswordFitsItsRow() {
		View root = start(AcLogin.class, null).getWindow().getDecorView(), cb = root.findViewById(R.id.btnRePwd);
		// 720x1280 pixels is 360x640 dp at xhdpi's scale of 2, which matches the configured
		// qualifiers.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		assertEquals(2, ((TextView) cb).getLineCount());
		// A bottom within the parent's height means neither of the two lines is clipped.
		assertTrue(cb.getBottom() <= ((View) cb.getParent()).getHeight());
	}

	@Test
	public void localLoginShowsTheLocalList() {
		// "Cloud" belongs to the server account, while "Home" is added after getNodeList(true,
		// ...), so only "Home" may appear in local mode.
		account("u", "p", "Cloud");
		ClientCore.getInstance().getNodeList(true, "", 0, 0, new Handler());
		dev("Home", "DVR4CLOUD001", null, 0);
		AcLogin a = start(AcLogin.class, null);
		click(a, R.id.btnLocal);
		assertEquals("Home04;", rows(opens(a, AcMain.class)));
		assertFalse(ClientCore.getInstance().IsLogin());
	}

	@Test
	public void rememberAndAutoLoginAreSavedAndReadBack() throws Exception {
		account("u", "p", null);
		// The config is written as a JSON file at this path; the login screen must read it and
		// then delete it.
		File old = new File("/data/data/com.Belnolia/config.xml");
		old.getParentFile().mkdirs();
		UserInfo info = new UserInfo("", "u", "p", "", 0, false);
		info.isRemenber = true;
		Files.write(old.toPath(), JSON.toJSONString(info).getBytes());
		AcLogin a = start(AcLogin.class, null);
		assertFalse(old.exists());
		assertEquals("p", a.editPassword.getText().toString());
		assertNull(next(a)); // no auto-login
		// With auto-login checked, a login is saved so that a fresh login screen moves on to
		// AcMain by itself.
		a.cbAuto.setChecked(true);
		click(a, R.id.btnLogin);
		is(next(a), AcMain.class);
		is(next(start(AcLogin.class, null)), AcMain.class);
		// The "Logout" extra suppresses auto-login even though it was saved.
		a = start(AcLogin.class, new Intent().putExtra("Logout", true));
		assertNull(next(a));
		a.cbRemeber.setChecked(false);
		click(a, R.id.btnLogin);
		is(next(a), AcMain.class);
		// a password not to be remembered is not kept on the device
		assertEquals("", JSON.parseObject(SharedPrefsUtil.getValue(a, StreamData.ConfigXmlname, ""), UserInfo.class).password);
		// After "isFromLogout" the user name stays, the password is empty because it was not
		// remembered, and the auto box keeps its saved state.
		a = start(AcLogin.class, new Intent().putExtra("isFromLogout", true));
		assertNull(next(a));
		assertEquals("u", a.editUser.getText().toString());
		assertEquals("", a.editPassword.getText().toString());
		assertTrue(a.cbAuto.isChecked());
	}

	@Test
	public void registerChangeAndResetPasswordThenLogin() {
		AcLogin a = start(AcLogin.class, null);
		click(a, R.id.btnReg);
		AcRegister r = opens(a, AcRegister.class);
		type(r, R.id.register_user, "n");
		type(r, R.id.register_password, "p1");
		type(r, R.id.register_confirm, "p1");
		type(r, R.id.register_email, "n@x");
		click(r, R.id.register_submit);
		// Submitting the same user a second time must report that the user exists.
		assertEquals(s(R.string.register_success), toast());
		click(r, R.id.register_submit);
		assertEquals(s(R.string.register_user_exists), toast());
		click(a, R.id.btnPwd);
		AcChangPassword c = opens(a, AcChangPassword.class);
		type(c, R.id.chang_pwd_user, "n");
		type(c, R.id.chang_pwd_old, "x");
		type(c, R.id.chang_pwd_new, "p2");
		click(c, R.id.chang_pwd_submit);
		assertEquals(s(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR), toast());
		type(c, R.id.chang_pwd_old, "p1");
		click(c, R.id.chang_pwd_submit);
		assertEquals(s(R.string.chang_pwd_success), toast());
		// The forget screen copies the user name typed on the login screen.
		click(fill(a, "n", ""), R.id.btn_Forget);
		AcForgetPassword f = opens(a, AcForgetPassword.class);
		assertEquals("n", text(f, R.id.forget_pwd_user));
		type(f, R.id.forget_pwd_email, "o@x");
		type(f, R.id.forget_pwd_new, "p3");
		click(f, R.id.forget_pwd_submit);
		// "o@x" differs from the "n@x" given at registration, so the reset is refused.
		assertEquals(s(R.string.forget_pwd_mismatch), toast());
		type(f, R.id.forget_pwd_email, "n@x");
		click(f, R.id.forget_pwd_submit);
		assertEquals(s(R.string.forget_pwd_success), toast());
		// After the reset to p3, the earlier password p2 must fail.
		click(fill(a, "n", "p2"), R.id.btnLogin);
		assertNull(next(a));
		click(fill(a, "n", "p3"), R.id.btnLogin);
		is(next(a), AcMain.class);
	}

	@Test
	public void apListAfterPermissionsOrGpsDialog() {
		AcLogin a = start(AcLogin.class, null);
		// The denial is fed by hand through the permission fragment's result with code -1
		// (PERMISSION_DENIED), since no system dialog runs here.
		shadowOf(a.getApplication()).denyPermissions(ACCESS_FINE_LOCATION);
		click(a, R.id.btn_AP);
		((Fragment) a.getFragmentManager().findFragmentByTag("PermissonUtils"))
				.onRequestPermissionsResult(1, new String[0], new int[] { -1 });
		assertEquals(s(R.string.permission_wifi), toast());
		assertNull(next(a));
		shadowOf(a.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
		LocationManager lm = a.getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		click(a, R.id.btn_AP);
		Dialog gps = ShadowDialog.getLatestDialog();
		gps.findViewById(R.id.permission_ok_btn).performClick();
		assertFalse(gps.isShowing());
		// The settings intent has an action and no component, which next() would skip, so the
		// shadow is read directly.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// One scanned access point with SSID "ap1" must become the first row of the list screen.
		ScanResult ap = new ScanResult();
		ap.SSID = "ap1";
		shadowOf(a.getApplication().getSystemService(WifiManager.class)).setScanResults(Arrays.asList(ap));
		click(a, R.id.btn_AP);
		assertEquals("ap1", ((ListView) opens(a, AcApList.class).findViewById(R.id.ap_list)).getItemAtPosition(0));
	}

	@Test
	public void logoutEmptiesListAndReturnsToLoginAndExitFinishes() {
		account("u", "p", "Cam");
		AcLogin a = fill(start(AcLogin.class, null), "u", "p");
		a.cbRemeber.setChecked(true);
		a.cbAuto.setChecked(true);
		click(a, R.id.btnLogin);
		AcMain m = opens(a, AcMain.class);
		AppMain app = (AppMain) m.getApplication();
		// account() added one four-channel device, and the application's node list holds five
		// entries for it.
		assertEquals(5, app.getNodeList().size());
		View menu = m.findViewById(R.id.main_menu_logout);
		click(m, R.id.menu_btn);
		assertTrue(menu.isShown());
		View root = m.getWindow().getDecorView();
		// A down and up near the right edge at y=200 lands outside the menu and must close it.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) // a tap beside the menu
			root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, root.getWidth() - 5, 200, 0));
		assertFalse(menu.isShown());
		click(m, R.id.menu_btn);
		// Back closes the open menu instead of leaving the screen.
		m.onBackPressed();
		assertFalse(menu.isShown() || m.isFinishing());
		click(m, R.id.menu_btn);
		// Logout empties the list, ends the server login and returns to login, where the saved
		// auto-login must not fire.
		click(m, R.id.main_menu_logout);
		assertTrue(app.getNodeList().isEmpty());
		assertFalse(ClientCore.getInstance().IsLogin());
		assertTrue(m.isFinishing());
		assertNull(next(opens(m, AcLogin.class))); // no auto-login
		// Exit finishes the screen and kills the process.
		m = start(AcMain.class, null);
		click(m, R.id.main_menu_exit);
		assertTrue(m.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
