/*
 * Robolectric tests of the add/edit device form, driven from AcMain's local list. localMain opens
 * that list into the field m. form() opens AcAddDevice from a given button and keeps the starting
 * intent in it. back() hands the form's result code to m under that intent, so the list reloads
 * the way it would after a real return. Field setters on the form, followed by a submit click,
 * return the latest toast for the test to check.
 */
package com.Belnolia;

import static com.Belnolia.AccountJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.Player.web.websocket.ClientCore;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Add by serial and by IP, QR and LAN search, edit and delete; on the local list. */
public class DeviceJobsTest extends AppTestBase {
	/**
	 * Set by localMain; every helper that opens or returns from the form uses it.
	 */
	private AcMain m;
	/**
	 * The intent that opened the current form; back() must deliver the result against this same
	 * intent.
	 */
	private Intent it;

	private void localMain() {
		AcLogin a = start(AcLogin.class, null);
		click(a, R.id.btnLocal);
		m = opens(a, AcMain.class);
	}

	/**
	 * Starting AcAddDevice with the captured intent carries across any edit extras from the list
	 * row.
	 */
	private AcAddDevice form(View button) {
		button.performClick();
		it = next(m);
		return start(AcAddDevice.class, it);
	}

	/** AcAddDevice's answer goes back to the list, which reloads on RESULT_OK. */
	private void back(Activity a) {
		assertTrue(a.isFinishing());
		// Only the result code is passed back, with no data intent.
		shadowOf(m).receiveResult(it, shadowOf(a).getResultCode(), null);
		settle(1000);
	}

	private static String sn(AcAddDevice a, String name, String serial, String pwd) {
		a.etSnName.setText(name);
		a.etSnSerial.setText(serial);
		a.etSnPwd.setText(pwd);
		a.layoutSn.findViewById(R.id.submit_btn).performClick();
		settle(1000);
		// This is the latest toast, which may be an older one if the submit showed none.
		return toast();
	}

	private static String ip(AcAddDevice a, String name, String ip, String port, String pwd) {
		a.etIpName.setText(name);
		a.etIpAddress.setText(ip);
		a.etIpPort.setText(port);
		a.etIpPwd.setText(pwd);
		a.layoutIp.findViewById(R.id.submit_btn).performClick();
		settle(1000);
		return toast();
	}

	private static void confirm(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		settle(1000);
	}

	@Test
	public void addBySerial() {
		localMain();
		AcAddDevice a = form(m.findViewById(R.id.btn_add));
		// The name is checked before the serial length, so an empty name with a valid serial
		// reports NameEmpty.
		assertEquals(s(R.string.NameEmpty), sn(a, "", "FISHEYE00003", ""));
		assertEquals(s(R.string.name_umid_to_short), sn(a, "Fish", "ab", ""));
		// tv_fish is chosen before the valid submit, which gives "Fish" a devType of 1 and one
		// channel in the final rows.
		click(a, R.id.tv_fish);
		assertEquals(s(R.string.add_dev_s), sn(a, "Fish", "FISHEYE00003", ""));
		back(a);
		a = form(m.findViewById(R.id.btn_add));
		// A duplicate is refused by serial or by name alone.
		assertEquals(s(R.string.dev_existent), sn(a, "Fish", "DVR4CLOUD001", "123456"));
		assertEquals(s(R.string.dev_existent), sn(a, "Dvr", "FISHEYE00003", "123456"));
		assertEquals(s(R.string.password_error3), sn(a, "Dvr", "DVR4CLOUD001", "bad"));
		sn(a, "Dvr", "DVR4CLOUD001", "123456");
		back(a);
		a = form(m.findViewById(R.id.btn_add));
		// For this serial the form shows an item list, and clickOnItem(3) picks its fourth entry.
		assertEquals(s(R.string.alarminfo_equipment), sn(a, "Off", "NOCAMERA0009", ""));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		settle(1000);
		back(a);
		// Each row reads as name, devType and channel count, so "Off016" is devType 0 with 16
		// channels.
		assertEquals("Fish11;Dvr04;Off016;", rows(m));
	}

	@Test
	public void addByIp() {
		localMain();
		AcAddDevice a = form(m.findViewById(R.id.btn_add));
		click(a, R.id.ip_btn);
		assertEquals(s(R.string.NameEmpty), ip(a, "", "127.0.0.2", "34567", "888888"));
		// With a name present, an empty port is the next thing rejected.
		assertEquals(s(R.string.Enter_Device_Port), ip(a, "Ip2", "127.0.0.2", "", "888888"));
		ip(a, "Ip2", "127.0.0.2", "34567", "888888");
		back(a);
		a = form(m.findViewById(R.id.btn_add));
		click(a, R.id.ip_btn);
		// The same address with a different port still counts as an existing device.
		assertEquals(s(R.string.dev_existent), ip(a, "Ip3", "127.0.0.2", "5800", "888888"));
		ip(a, "Ip1", "127.0.0.1", "5800", "123456");
		back(a);
		assertEquals("Ip204;Ip104;", rows(m));
		// The vendor id follows the port given: 2060 for 34567 and 1009 for 5800.
		assertEquals(2060, row(m, 0).node.usVendorId);
		assertEquals(1009, row(m, 1).node.usVendorId);
	}

	/** Taps row of the LAN search opened from the page and hands its answer to the form. */
	private static void search(AcAddDevice a, View page, int row) {
		// The search opens from the page passed in, so the serial page and the IP page fill their
		// own fields.
		page.findViewById(R.id.search_btn).performClick();
		Intent i = next(a);
		AcSearchDevice s = start(AcSearchDevice.class, i);
		settle(1000);
		((ListView) s.findViewById(R.id.search_device_list)).performItemClick(null, row, row);
		// The search result is handed back with its data intent, because the form reads the picked
		// device from it.
		shadowOf(a).receiveResult(i, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
	}

	@Test
	public void qrCodeAndLanSearchFillTheForm() throws Exception {
		localMain();
		AcAddDevice a = form(m.findViewById(R.id.btn_add));
		// A user of "x" is set so the test can see the scan replace it with "admin".
		a.etSnUser.setText("x");
		click(a, R.id.ib_core_btn);
		Intent q = next(a);
		CaptureActivity c = start(CaptureActivity.class, q);
		// A 120x120 matrix is encoded and converted to a grey frame, with dark modules as 0 and
		// light ones as 255.
		BitMatrix qr = new QRCodeWriter().encode("um0000000007", BarcodeFormat.QR_CODE, 120, 120);
		// Only a luminance plane is built, since decode reads just width*height bytes; index i
		// maps to x=i%120, y=i/120, so i=121 is (1,1).
		byte[] frame = new byte[120 * 120];
		for (int i = 0; i < frame.length; i++)
			frame[i] = (byte) (qr.get(i % 120, i / 120) ? 0 : 255);
		// decode is package-private in another package, so it is reached by reflection.
		Method decode = CaptureActivity.class.getDeclaredMethod("decode", byte[].class, int.class, int.class);
		decode.setAccessible(true);
		decode.invoke(c, frame, 120, 120);
		// Passing the scan's code and intent back is what fills the serial field.
		shadowOf(a).receiveResult(q, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals("um0000000007", a.etSnSerial.getText().toString());
		assertEquals("admin", a.etSnUser.getText().toString());
		// Search row 2 fills both the serial and the name, and IP row 1 fills the address and the
		// port.
		search(a, a.layoutSn, 2);
		assertEquals("FISHEYE00003", a.etSnSerial.getText().toString());
		assertEquals("FISHEYE00003", a.etSnName.getText().toString());
		click(a, R.id.ip_btn);
		search(a, a.layoutIp, 1);
		assertEquals("127.0.0.2", a.etIpAddress.getText().toString());
		assertEquals("34567", a.etIpPort.getText().toString());
	}

	@Test
	public void editRenamesAndDeletesFromFormAndList() {
		// The local list is seeded before login with one device by id and one by address.
		ClientCore.getInstance().getNodeList(true, "", 0, 0, new Handler());
		dev("A", "DVR4CLOUD001", null, 0);
		dev("B", null, "127.0.0.2", 34567);
		localMain();
		ListView lv = m.findViewById(R.id.lvLive);
		// The row's edit button is taken from a freshly built adapter view and prefilled from that
		// row.
		AcAddDevice a = form(lv.getAdapter().getView(0, null, lv).findViewById(R.id.device_edit));
		assertEquals("A", a.etSnName.getText().toString());
		assertEquals("DVR4CLOUD001", a.etSnSerial.getText().toString());
		// Renaming to a name another device already uses is refused.
		assertEquals(s(R.string.dev_existent), sn(a, "B", "DVR4CLOUD001", "123456"));
		assertEquals(s(R.string.modify_dev_s), sn(a, "A2", "DVR4CLOUD001", "123456"));
		back(a);
		assertEquals("A204;B04;", rows(m));
		a = form(lv.getAdapter().getView(1, null, lv).findViewById(R.id.device_edit));
		assertEquals("127.0.0.2", a.etIpAddress.getText().toString());
		assertEquals("34567", a.etIpPort.getText().toString());
		assertEquals(s(R.string.modify_dev_s), ip(a, "B", "127.0.0.3", "5800", "123456"));
		back(a);
		assertEquals(1009, row(m, 1).node.usVendorId); // the port's vendor, as when adding
		a = form(lv.getAdapter().getView(1, null, lv).findViewById(R.id.device_edit));
		// Deleting from the form asks for confirmation before it acts.
		a.layoutIp.findViewById(R.id.delete_btn).performClick();
		confirm(R.id.my_dialog_positive);
		back(a);
		assertEquals("A204;", rows(m));
		// A long press on a row asks too: the negative button keeps the row and the positive one
		// deletes it.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		confirm(R.id.my_dialog_negative);
		assertEquals("A204;", rows(m));
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		confirm(R.id.my_dialog_positive);
		assertEquals(s(R.string.delete_dev_s), toast());
		assertEquals("", rows(m));
	}
}
