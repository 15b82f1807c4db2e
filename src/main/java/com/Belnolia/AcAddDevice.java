/*
 * Lets the user add a camera or recorder, or edit or delete an existing one, through two pages in
 * a ViewPager. Page 0 takes a cloud serial ID and page 1 takes an IP address and port. onCreate
 * inflates both pages and wires their buttons to onClick; in modify mode it loads the passed node
 * into the matching page and locks paging. A submit click routes by currentPage to snSubmite or
 * ipSubmit, which validate the input, reject duplicate names against the application's node list,
 * and start a modify or add thread. Non-fisheye additions first ask the device for its channel
 * count in GetChannelsThread, which passes that count, or one the user picks, into AddNodeThread,
 * while search and QR scan results come back through onActivityResult to prefill the fields.
 */
package com.Belnolia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.Show;
import com.Belnolia.thread.AddNodeThread;
import com.Belnolia.thread.DeleteNodeThread;
import com.Belnolia.thread.ModifyNodeThread;
import com.Belnolia.utils.CommonData;
import com.Belnolia.utils.SearchDeviceInfo;
import com.Belnolia.utils.ShowProgress;
import com.Belnolia.view.MyDialog;
import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.Player.web.websocket.DeviceTypeDef;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click, page-change and check-change listener, so one onClick switch handles
 * both pages. Both pages reuse the ids submit_btn, return_btn, search_btn and delete_btn, so the
 * page a click came from is taken from currentPage, not from the view.
 */
public class AcAddDevice extends Activity implements View.OnClickListener,
		ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Serial page inputs, bound in initeSnLayout and read by snSubmite.
	 */
	EditText etSnName, etSnSerial, etSnUser, etSnPwd;

	/**
	 * IP page inputs, bound in initeIpLayout and read by ipSubmit.
	 */
	EditText etIpName, etIpAddress, etIpPort, etIpUser, etIpPwd;
	List<PlayNode> deviceList;
	/**
	 * snSubmite rejects serial inputs of this length or shorter: with 2, "ab" fails and "abc"
	 * passes.
	 */
	private static int MIN_UMID_SIZE = 2;

	Button btnSn, btnIp;
	ViewPager viewPager;
	/**
	 * Order matters: index 0 is the serial layout and index 1 the IP layout, matching currentPage,
	 * every setCurrentItem call and the isIp flag sent to the search screen.
	 */
	List<View> views = new ArrayList<View>();
	View layoutIp, layoutSn;
	CheckBox imgIp, imgSn;
	boolean isModify; // 是否是修改，true是修改，false是添加
	/**
	 * Mirrors the selected pager page and changes only in onPageSelected; it starts at 0, the
	 * serial page.
	 */
	int currentPage = 0;

	Button btnSnSearch, btnIpSearch;
	private ImageButton BtnQrCode;

	private TextView tvFishEye, tvNormal;
	private boolean isFishEye = false; // 添加鱼眼还是普通摄像头

	public static final int MODIFY_DIR_SUCCESS = 0x04;
	public static final int MODIFY_DIR_FIALED = 0x05;

	/**
	 * 名字
	 */
	private TextView titleView;

	/**
	 * Dvr节点信息
	 */
	PlayNode deviceInfo;

	/**
	 * Activity reference used for the validation toasts in both submit methods.
	 */
	private Context con;

	/**
	 * AppMain
	 */
	AppMain appMain;

	/**
	 * 要修改的信息
	 */
	private TDevNodeInfor info;

	/**
	 * Shared with GetChannelsThread, which creates it in onPreExecute and dismisses it in
	 * onPostExecute.
	 */
	private ShowProgress pdLoading;

	private final int GET_OK = 2;
	private final int GET_FAIL = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_loginset);

		con = this;

		// A caller that passes no flag gets add mode.
		isModify = getIntent().getBooleanExtra("isModify", false);
		appMain = (AppMain) getApplication();
		deviceList = appMain.getNodeList();
		viewPager = (ViewPager) findViewById(R.id.vp_add_device);

		btnIp = (Button) findViewById(R.id.ip_btn);
		btnSn = (Button) findViewById(R.id.sn_btn);
		tvNormal = (TextView) findViewById(R.id.tv_dvr);
		tvNormal.setOnClickListener(this);
		tvFishEye = (TextView) findViewById(R.id.tv_fish);
		tvFishEye.setOnClickListener(this);

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		// Both pages are inflated up front and kept in views, so their field references stay valid
		// whichever page is on screen.
		layoutIp = LayoutInflater.from(this).inflate(
				R.layout.local_add_device_by_ip, null);
		layoutSn = LayoutInflater.from(this).inflate(
				R.layout.local_add_device_by_sn, null);
		views.add(layoutSn);
		views.add(layoutIp);
		MyPagerAdapter myPagerAdapter = new MyPagerAdapter();
		viewPager.setAdapter(myPagerAdapter);
		viewPager.setOnPageChangeListener(this);
		btnSn.setOnClickListener(this);
		btnIp.setOnClickListener(this);
		// Both init calls must run before the isModify branch, which hides the search buttons that
		// these calls assign.
		initeSnLayout(layoutSn);
		initeIpLayout(layoutIp);

		if (isModify) {
			btnIp.setEnabled(false);
			btnSn.setEnabled(false);
			btnIpSearch.setVisibility(View.GONE);
			btnSnSearch.setVisibility(View.GONE);
			titleView = (TextView) findViewById(R.id.title_view);
			titleView.setText(getString(R.string.modify_dev_n));
			Button deleteBtn = (Button) layoutIp.findViewById(R.id.delete_btn);
			deleteBtn.setVisibility(View.VISIBLE);
			deleteBtn.setOnClickListener(this);
			deleteBtn = (Button) layoutSn.findViewById(R.id.delete_btn);
			deleteBtn.setVisibility(View.VISIBLE);
			deleteBtn.setOnClickListener(this);
			// 获取点击的节点数据

			deviceInfo = (PlayNode) getIntent().getSerializableExtra("node");
			// Consuming every touch blocks swiping, and the tab buttons are disabled above, so in
			// modify mode the page chosen by initeModifyDate cannot change.
			viewPager.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					return true;
				}
			});

			// Rebuilds the connection details from the node's id and connection mode; the result
			// also supplies the iChNo later handed to ModifyNodeThread.
			info = TDevNodeInfor.changeToTDevNodeInfor(
					deviceInfo.getDeviceId(), deviceInfo.node.iConnMode);
			// Same colour and background swap as the tv_fish and tv_dvr clicks, so the type
			// selector starts out matching the stored device type.
			if (deviceInfo.devType == DeviceTypeDef.DEVICE_FISHEYE) {
				isFishEye = true;
				tvNormal.setTextColor(getResources().getColor(
						R.color.text_color));
				tvFishEye.setTextColor(getResources().getColor(R.color.white));
				tvNormal.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.corn_left_white));
				tvFishEye.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.corn_right));
			} else {
				isFishEye = false;
				tvNormal.setTextColor(getResources().getColor(R.color.white));
				tvFishEye.setTextColor(getResources().getColor(
						R.color.text_color));
				tvNormal.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.corn_left));
				tvFishEye.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.corn_right_white));
			}
			initeModifyDate(info);

		}
	}

	/**
	 * 初始化页面数据
	 */
	void initeModifyDate(TDevNodeInfor info) {

		Log.w("info", "设备名：" + info.sNodeName + "厂商：" + info.dwVendorId
				+ ",设备类型：" + info.devicetype + "，用户名:" + info.pDevUser
				+ ",UmeyeID :" + info.pDevId + "，地址：" + info.pAddress
				+ "连接模式：" + info.iConnMode + "码流：" + info.streamtype + "通道数："
				+ info.iChNo + ",端口：" + info.devport);

		// Direct-connect nodes fill the IP page at index 1 and cloud nodes fill the serial page at
		// index 0; any other mode leaves both pages at their defaults.
		if (info.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER) {
			viewPager.setCurrentItem(1);
			// The display name comes from the PlayNode, the connection details from info.
			etIpName.setText(deviceInfo.getName());
			etIpAddress.setText(info.pAddress);
			etIpPort.setText(String.valueOf(info.devport));
			etIpUser.setText(info.pDevUser);
			etIpPwd.setText(info.pDevPwd);
			btnIpSearch.setVisibility(View.GONE);
		} else if (info.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {
			viewPager.setCurrentItem(0);
			etSnName.setText(deviceInfo.getName());
			etSnSerial.setText(info.pDevId);
			etSnUser.setText(info.pDevUser);
			etSnPwd.setText(info.pDevPwd);
			btnIpSearch.setVisibility(View.GONE);
		}
	}

	/**
	 * U-ID页面
	 */
	void initeSnLayout(View view) {

		BtnQrCode = (ImageButton) view.findViewById(R.id.ib_core_btn);
		etSnName = (EditText) view.findViewById(R.id.et_device_sn_name);
		etSnSerial = (EditText) view.findViewById(R.id.et_device_sn_sn);
		etSnUser = (EditText) view.findViewById(R.id.et_device_sn_username);
		etSnPwd = (EditText) view.findViewById(R.id.et_device_sn_password);
		imgSn = (CheckBox) view.findViewById(R.id.iv_device_sn_senior);
		btnSnSearch = (Button) view.findViewById(R.id.search_btn);

		view.findViewById(R.id.submit_btn).setOnClickListener(this);
		view.findViewById(R.id.return_btn).setOnClickListener(this);

		// Defaults to user admin and a blank password; a modify load, a search result or a QR scan
		// can overwrite them.
		etSnUser.setText("admin");
		etSnPwd.setText("");

		BtnQrCode.setOnClickListener(this);
		imgSn.setOnCheckedChangeListener(this);
		btnSnSearch.setOnClickListener(this);
	}

	/**
	 * 初始化Ip页面
	 * 
	 * @param view
	 */
	void initeIpLayout(View view) {
		etIpName = (EditText) view.findViewById(R.id.et_device_name);
		etIpAddress = (EditText) view.findViewById(R.id.et_device_ip);
		etIpPort = (EditText) view.findViewById(R.id.et_device_port);
		etIpUser = (EditText) view.findViewById(R.id.et_device_username);
		etIpPwd = (EditText) view.findViewById(R.id.et_device_password);
		imgIp = (CheckBox) view.findViewById(R.id.iv_device_ip_senior);
		btnIpSearch = (Button) view.findViewById(R.id.search_btn);

		view.findViewById(R.id.submit_btn).setOnClickListener(this);
		view.findViewById(R.id.return_btn).setOnClickListener(this);

		etIpUser.setText("admin");
		etIpPwd.setText("");

		imgIp.setOnCheckedChangeListener(this);
		btnIpSearch.setOnClickListener(this);
	}

	/**
	 * Validates the serial page and starts the matching background job; each failed check shows a
	 * toast and returns before anything starts.
	 */
	void snSubmite() {
		String strName = etSnName.getText().toString().trim();
		String strSN = etSnSerial.getText().toString().trim();
		String strUser = etSnUser.getText().toString().trim();
		String strPwd = etSnPwd.getText().toString().trim();

		// Duplicate checks run over GetAllDvr of the application's current node list.
		List<PlayNode> tempList = CommonData
				.GetAllDvr(appMain.getNodeList());

		if (TextUtils.isEmpty(strName)) {
			Show.toast(con, R.string.NameEmpty);// 名字不能为空
			return;
		}

		// A blank serial has length 0, so it is already stopped by this length check.
		if (strSN.length() <= MIN_UMID_SIZE) {
			Show.toast(con, R.string.name_umid_to_short);
			return;
		}

		if (TextUtils.isEmpty(strSN)) {
			Show.toast(con, R.string.UserNameEmpty);// 用户名不能为空
			return;
		}

		if (TextUtils.isEmpty(strUser)) {
			Show.toast(con, R.string.UserNameEmpty);// 用户名不能为空
			return;
		}

		// An edited device may keep its own name: a clash counts only when the matching node has a
		// different device id.
		if (isModify) {
			for (int i = 0; i < tempList.size(); i++) {
				PlayNode node = tempList.get(i);

				if (strName.equals(node.getName())
						&& !node.getDeviceId().equals(deviceInfo.getDeviceId())) {
					Show.toast(con, R.string.dev_existent);// 名字已存在
					return;
				}
			}
			// Passes the stored channel count so an edit does not change it.
			new ModifyNodeThread(this, deviceInfo.getNode(), strName, strSN,
					strUser, strPwd, 1, info.iChNo).Execute();

		} else {
			// A new device is refused if any listed node already has the same name or serial.
			for (int i = 0; i < tempList.size(); i++) {
				PlayNode node = tempList.get(i);
				if (strName.equals(node.getName()) || strSN.equals(node.umid)) {
					Show.toast(con, R.string.dev_existent);// 名称或设备已存在
					return;
				}
			}

			// Fisheye devices are added at once with a channel count of 1; other types first query
			// the device for their channel count.
			if (isFishEye) {
				new AddNodeThread(this, strName, strSN, 1, strUser,
						strPwd, 1, DeviceTypeDef.DEVICE_FISHEYE).execute();
			} else {
				new GetChannelsThread(strName, strSN, strUser, strPwd, 1)
						.execute();
			}

		}
	}

	/**
	 * IP form counterpart of snSubmite, with a port check and vendor choice added; the same
	 * duplicate rules apply, matching on ip instead of umid.
	 */
	void ipSubmit() {
		String strName = etIpName.getText().toString().trim();
		String strIp = etIpAddress.getText().toString().trim();
		String strUser = etIpUser.getText().toString().trim();
		String strPwd = etIpPwd.getText().toString().trim();

		List<PlayNode> tempList = CommonData
				.GetAllDvr(appMain.getNodeList());

		if (TextUtils.isEmpty(strName)) {
			Show.toast(con, R.string.NameEmpty);// 名字不能为空
			return;
		}
		String portstr = etIpPort.getText().toString().trim();

		if (TextUtils.isEmpty(portstr)) {
			Show.toast(con, R.string.Enter_Device_Port);// 请输入设备端口
			return;
		}
		int port;
		int vendor;
		// The port picks the vendor: exactly 34567 gives HZXM, and any other value, such as 5800,
		// gives UMSP.
		port = Integer.valueOf(portstr);
		if (port == 34567) {
			vendor = PlayerClient.NPC_D_MON_VENDOR_ID_HZXM;
		} else {
			vendor = PlayerClient.NPC_D_MON_VENDOR_ID_UMSP;
		}

		if (TextUtils.isEmpty(strUser)) {
			Show.toast(con, R.string.UserNameEmpty);// 用户名不能为空
			return;
		}

		if (isModify) {
			for (int i = 0; i < tempList.size(); i++) {
				PlayNode node = tempList.get(i);

				if (strName.equals(node.getName())
						&& !node.getDeviceId().equals(deviceInfo.getDeviceId())) {
					Show.toast(con, R.string.dev_existent);// 名字已存在
					return;
				}
			}
			new ModifyNodeThread(this, deviceInfo.getNode(), strName, strIp,
					port, vendor, strUser, strPwd, 1, info.iChNo).Execute();

		} else {
			for (int i = 0; i < tempList.size(); i++) {
				PlayNode node = tempList.get(i);
				if (strName.equals(node.getName()) || strIp.equals(node.ip)) {
					Show.toast(con, R.string.dev_existent);// 名称或设备已存在
					return;
				}
			}
			// As on the serial page, fisheye adds skip the channel query and use 1 channel.
			if (isFishEye) {
				new AddNodeThread(this, strName, strIp, port, vendor, 1,
						strUser, strPwd, 1, DeviceTypeDef.DEVICE_FISHEYE)
						.execute();
			} else {
				new GetChannelsThread(strName, strIp, port, vendor, strUser,
						strPwd, 1).execute();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn:
			AcAddDevice.this.finish();
			break;
		case R.id.sn_btn:
			viewPager.setCurrentItem(0);
			break;
		case R.id.ip_btn:
			viewPager.setCurrentItem(1);
			break;
		// Request code 2 marks the QR scan reply in onActivityResult.
		case R.id.ib_core_btn: {
			startActivityForResult(
					new Intent(AcAddDevice.this, CaptureActivity.class), 2);
		}
			break;
		case R.id.tv_dvr: {
			isFishEye = false;
			tvNormal.setTextColor(getResources().getColor(R.color.white));
			tvFishEye.setTextColor(getResources().getColor(R.color.text_color));
			tvNormal.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.corn_left));
			tvFishEye.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.corn_right_white));
		}
			break;
		case R.id.tv_fish: {
			isFishEye = true;
			tvNormal.setTextColor(getResources().getColor(R.color.text_color));
			tvFishEye.setTextColor(getResources().getColor(R.color.white));
			tvNormal.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.corn_left_white));
			tvFishEye.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.corn_right));
		}
			break;
		// Request code 1 marks the search reply; isIp tells the search screen which page asked.
		case R.id.search_btn:// 搜索
			startActivityForResult(
					new Intent(this, AcSearchDevice.class).putExtra("isIp",
							currentPage == 1), 1);
			break;
		case R.id.submit_btn:// 提交
			Log.d("onClick", "onClick" + currentPage);
			// Page 0 submits the serial form, and any other page submits the IP form.
			if (currentPage == 0) {
				snSubmite();
			} else {
				ipSubmit();
			}
			break;
		// Deletion starts only from the positive button, and DeleteNodeThread receives the node
		// passed in at startup.
		case R.id.delete_btn:// 删除
			new MyDialog.Builder(this)
					.setMessage(getString(R.string.Delete_selected2))
					.setPositiveButton(R.string.positive,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									new DeleteNodeThread(AcAddDevice.this,
											deviceInfo, null).execute();
								}
							})
					.setNegativeButton(R.string.negative, null).create();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so the fields keep what they held.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				SearchDeviceInfo searchInfo = (SearchDeviceInfo) data
						.getSerializableExtra("searchInfo");
				if (searchInfo != null) {
					boolean isIp = data.getBooleanExtra("isIp", false);
					initeModifyData(searchInfo, isIp);
				}

			} else if (requestCode == 2) {// 扫描二维码

				// The scanned text replaces the serial field, and a code starting with "um" also
				// resets the user to admin.
				String qrCode = data.getStringExtra("serianumber");

				etSnSerial.setText("" + qrCode);
				if (!TextUtils.isEmpty(qrCode)) {
					if (qrCode.startsWith("um")) {
						etSnUser.setText("admin");
					}
				}

			}
		}
	}

	/**
	 * 初始化页面数据(搜索)
	 */
	void initeModifyData(SearchDeviceInfo info, boolean isIp) {
		// An IP result fills both name and address with the found IP; the port is set only for the
		// two vendors tested below, otherwise the field keeps its previous text.
		if (isIp) {
			etIpName.setText(info.getsIpaddr_1());
			etIpAddress.setText(info.getsIpaddr_1());
			if (info.getDwVendorId() == PlayerClient.NPC_D_MON_VENDOR_ID_HZXM) {
				etIpPort.setText(String.valueOf(34567));
			} else if (info.getDwVendorId() == PlayerClient.NPC_D_MON_VENDOR_ID_UMSP) {
				etIpPort.setText(String.valueOf(5800));
			}
			etIpUser.setText(info.getsDevUserName());
			etIpPwd.setText("");

		} else {
			// A serial result uses the device ID as both name and serial, and the password is
			// always cleared.
			etSnName.setText(info.getsDevId());
			etSnSerial.setText(info.getsDevId());
			etSnUser.setText(info.getsDevUserName());
			etSnPwd.setText("");
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps currentPage in step with the pager so onClick submits the visible form; the
		// selected tab gets the selected background.
		this.currentPage = position;
		if (position == 0) {
			btnIp.setBackgroundResource(R.drawable.btn_ip_serial_normal);
			btnSn.setBackgroundResource(R.drawable.btn_ip_serial_selected);
		} else {
			btnIp.setBackgroundResource(R.drawable.btn_ip_serial_selected);
			btnSn.setBackgroundResource(R.drawable.btn_ip_serial_normal);
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The IP checkbox toggles the IP page's hidden inputs; any other checkbox, here only the
		// serial one, toggles the serial page's.
		if (buttonView.getId() == R.id.iv_device_ip_senior) {// ip页用户密码显示处理
			findViewById(R.id.ll_device_ip_input_hide)
					.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		} else {
			findViewById(R.id.ll_device_sn_input_hide)
					.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		}

	}

	/**
	 * Serves the two prebuilt pages, with each view as its own key, which is why isViewFromObject
	 * compares identity and instantiateItem returns the view.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

	}

	/**
	 * 传入参数获取通道数
	 */
	class GetChannelsThread extends AsyncTask<Void, Void, Integer> {

		/**
		 * 名称（用户所输入）
		 */
		String deviceName;

		/**
		 * 用户名 密码
		 * 
		 */
		private String username, pass;

		/**
		 * IP地址
		 */
		private String address;
		private int port;
		private int vendor;
		int stream;
		private boolean isIp;
		private String Umid;

		/**
		 * IP form constructor: sets isIp so both background and result handling take the address,
		 * port and vendor path, and Umid stays null.
		 */
		public GetChannelsThread(String deviceName, String address, int port,
				int vendor, String username, String pass, int stream) {
			this.deviceName = deviceName;
			this.username = username;
			this.pass = pass;
			this.stream = stream;
			this.address = address;
			this.port = port;
			this.vendor = vendor;
			isIp = true;
		}

		/**
		 * Cloud form constructor: address, port and vendor stay unset, and only Umid identifies
		 * the device.
		 */
		public GetChannelsThread(String deviceName, String umid,
				String username, String pass, int stream) {
			this.deviceName = deviceName;
			this.username = username;
			this.pass = pass;
			this.stream = stream;
			this.isIp = false;
			this.Umid = umid;
		}

		/**
		 * Shows the progress dialog on the UI thread before the query starts.
		 */
		@Override
		protected void onPreExecute() {
			pdLoading = new ShowProgress(AcAddDevice.this);
			pdLoading.setMessage(R.string.preconnect_monitor);
			pdLoading.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			pdLoading.dismiss();
			// A positive result is the channel count: 8, for example, adds a DVR node with 8
			// channels.
			if (result > 0) {
				if (isIp) {
					new AddNodeThread(AcAddDevice.this, deviceName, address,
							port, vendor, result, username, pass, 1,
							DeviceTypeDef.DEVICE_DVR).execute();
				} else {
					new AddNodeThread(AcAddDevice.this, deviceName, Umid,
							result, username, pass, 1, DeviceTypeDef.DEVICE_DVR)
							.execute();
				}
			} else {
				// -102 shows the password_error3 toast and -101 shows the Invaled_UserName toast;
				// neither adds anything.
				if (result == -102) {
					Show.toast(AcAddDevice.this, R.string.password_error3);
				} else if (result == -101) {
					Show.toast(AcAddDevice.this, R.string.Invaled_UserName);
				} else {
					Show.toast(AcAddDevice.this, R.string.alarminfo_equipment);
					// For any other non-positive result the user can still add the device by
					// choosing a channel count. Index 0 starts checked, and tapping index 3, for
					// example, parses "16" and adds a 16-channel DVR.
					final String[] channels = { "1", "4", "8", "16", "25",
							"32", "36", "64", "128" };
					new AlertDialog.Builder(AcAddDevice.this)
							.setTitle(
									AcAddDevice.this
											.getString(R.string.device_offline_add))
							.setSingleChoiceItems(channels, 0,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (isIp) {
												new AddNodeThread(
														AcAddDevice.this,
														deviceName, address,
														port,
														vendor,
														Integer.parseInt(channels[which]),
														username, pass, 1,
														DeviceTypeDef.DEVICE_DVR)
														.execute();
											} else {
												new AddNodeThread(
														AcAddDevice.this,
														deviceName,
														Umid,
														Integer.parseInt(channels[which]),
														username, pass, 1,
														DeviceTypeDef.DEVICE_DVR)
														.execute();
											}
											dialog.cancel();

										}
									}).setNegativeButton(R.string.Cancel, null)
							.show();
				}
			}
			super.onPostExecute(result);
		}

		/**
		 * Runs the channel-count query on the AsyncTask worker thread, using the address form or
		 * the cloud ID form as isIp says, and hands the raw return value to onPostExecute.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			int result;
			if (isIp) {
				Log.d("CameraGetDevChNum", "vendor:" + vendor + ",address"
						+ address + ",port" + port + ",username" + username);
				result = appMain.playerclient.CameraGetDevChNum(vendor, address,
						port, username, pass);
			} else {
				Log.d("CameraGetDevChNum", "Umid:" + Umid + ",username"
						+ username);

				result = appMain.playerclient.CameraGetDevChNum(Umid, username,
						pass);
			}
			Log.d("CameraGetDevChNum", "CameraGetDevChNum:" + result);
			return result;
		}
	}

}
