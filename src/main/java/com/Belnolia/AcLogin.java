/*
 * Runs the login screen. initeDate first moves any legacy config file into shared preferences,
 * restores the saved UserInfo into the form, and may start an automatic login. A button press or
 * auto-login goes LoginServer → LoginThread → LoginUihandler/loginResult → getNodeList →
 * GetDevListhandler/getDevList. In local mode the server login step is skipped. mUserID,
 * isLoginLocal, imsi and progressDialog are set before the asynchronous calls and read again in
 * their callbacks. A successful device-list reply fills AppMain, saves the account and opens
 * AcMain.
 */
package com.Belnolia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.Belnolia.entity.Config;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.Show;
import com.Belnolia.entity.UserInfo;
import com.Belnolia.permission.PermissionCallback;
import com.Belnolia.permission.PermissonUtils;
import com.Belnolia.utils.ApplicationUtils;
import com.Belnolia.utils.CommonData;
import com.Belnolia.utils.LocalFile;
import com.Belnolia.utils.SharedPrefsUtil;
import com.Belnolia.utils.ShowProgress;
import com.Belnolia.utils.StreamData;
import com.Belnolia.utils.Utility;
import com.Belnolia.utils.Utils;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.websocket.ClientCore;
import com.Player.web.websocket.PermissionUtils;
import com.alibaba.fastjson.JSON;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AcLogin extends Activity implements View.OnClickListener{

	/**
	 * Fixed credentials used in local mode in place of the form fields, so CheckInput does not
	 * validate the fields then.
	 */
	private static final String LOCALUSER = "nologinuser";
	private static final String LOCALPASSWORD = "nologinuser";
	public EditText editUser, editPassword;
	public CheckBox cbRemeber, cbAuto;
	public TextView textForget;
	/**
	 * Created on the first login attempt and reused afterwards; closed by GetDevListhandler or by
	 * loginResult's failure branches.
	 */
	private ShowProgress progressDialog;
	private AppMain appMain;

	/**
	 * Overwritten by LoginServer with the name actually sent, so getDevList saves and builds the
	 * user directory for that name, not the restored one.
	 */
	private String mUserID;
	private String mPassword;
	private String imsi;
	UserInfo userInfo;

	/**
	 * Set in LoginThread and read in getDevList to mark the saved UserInfo as local, which also
	 * skips writing it to preferences.
	 */
	private boolean isLoginLocal;
	/**
	 * Built the first time GPS is found off, then reshown on later presses.
	 */
	private Dialog gpsDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		appMain = (AppMain) getApplication();
		initeView();
		initeDate();
		
		PermissionCallback permissionCallback = new PermissionCallback() {
			
			@Override
			public void PermissionResult(boolean isSucceed) {
				// The result flag is ignored; the log-writing thread starts only if storage
				// permission is actually held when the callback runs.
				if(PermissionUtils.checkStoragePermission(AcLogin.this)){
					appMain.createWriteLogThread().start();
				}
			}
		};
		PermissonUtils.getInstance().requestPermissions(this, permissionCallback,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_WIFI_STATE);
	}

	void initeView() {
		editUser = (EditText) findViewById(R.id.etUser);
		editPassword = (EditText) findViewById(R.id.etPwd);
		cbRemeber = (CheckBox) findViewById(R.id.btnRePwd);
		cbAuto = (CheckBox) findViewById(R.id.btnAutoLogin);
		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.btnLocal).setOnClickListener(this);
		findViewById(R.id.btn_Forget).setOnClickListener(this);
		findViewById(R.id.btn_AP).setOnClickListener(this);
		findViewById(R.id.btnReg).setOnClickListener(this);
		findViewById(R.id.btnPwd).setOnClickListener(this);
		textForget = (TextView) findViewById(R.id.btn_Forget);
		// setFlags replaces every paint flag, so anti-aliasing is switched back on right after the
		// underline is set.
		textForget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		textForget.getPaint().setAntiAlias(true);
		TextView textAP = (TextView) findViewById(R.id.btn_AP);
		textAP.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		textAP.getPaint().setAntiAlias(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReg:
			startActivity(new Intent(this, AcRegister.class));
			break;
		case R.id.btnPwd:
			startActivity(new Intent(this, AcChangPassword.class));
			break;
		case R.id.btnLogin:
			LoginServer(false);
			break;
		case R.id.btnLocal:
			// The login runs whether or not storage permission was granted, because the callback
			// ignores isSucceed.
			PermissionCallback permissionCallbackFile = new PermissionCallback() {
				
				@Override
				public void PermissionResult(boolean isSucceed) {
					LoginServer(true);
				}
			};
			PermissonUtils.getInstance().requestPermissions(this, permissionCallbackFile, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			
			break;
		case R.id.btn_Forget:
			startActivity(new Intent(this, AcForgetPassword.class).putExtra("user", editUser.getText().toString().trim()));
			break;
		case R.id.btn_AP:
			PermissionCallback permissionCallbackWifi = new PermissionCallback() {
			
			@Override
			public void PermissionResult(boolean isSucceed) {
				if(isSucceed){
					// On Android M and later with GPS off, the GPS dialog is shown instead of
					// opening AcApList; otherwise the AP list opens directly.
					if(!PermissionUtils.checkGPSIsOpen(AcLogin.this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){//判断gps是否开启
						if(gpsDialog == null){
							gpsDialog = PermissonUtils.getInstance().createOpenGpsDialog(AcLogin.this, new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Cancel only closes the dialog; any other button opens the
									// system location settings and then closes it.
									if(v.getId() == R.id.permission_cancel_btn){
										gpsDialog.dismiss();
									} else {
										Intent intent1 = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
										startActivityForResult(intent1, 4);
										gpsDialog.dismiss();
									}
								}
							});
						}
						gpsDialog.show();
					} else {
						startActivity(new Intent(AcLogin.this, AcApList.class));
					}
				} else {
					Show.toast(AcLogin.this, R.string.permission_wifi);
				}
			}
		};
		PermissonUtils.getInstance().requestPermissions(this, permissionCallbackWifi,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_WIFI_STATE);
		break ;
		}
	}

	void initeDate() {
		StreamData.CustomName = getString(R.string.custom_name);
		userInfo = new UserInfo();
		try {
			// The same string is used both as the legacy file path and as the preference key.
			StreamData.ConfigXmlname = "//data//data//" + getPackageName()
					+ "//config.xml";
			//先读取老的本地文件，如果有，写入sharedPf。
			String lastInfo = LocalFile.readFile(StreamData.ConfigXmlname);
			// Legacy content is copied under the same key and the file is deleted, so the
			// migration runs at most once and later launches read only preferences.
			if(!TextUtils.isEmpty(lastInfo)){
				SharedPrefsUtil.putValue(this, StreamData.ConfigXmlname, lastInfo);
				File xmlFile = new File(StreamData.ConfigXmlname);
				if(xmlFile.exists()){
					xmlFile.delete();
				}
			}

			// With nothing saved, the default "{}" parses to a UserInfo with its default field
			// values, so a first launch shows empty fields.
			String json = SharedPrefsUtil.getValue(this,
					StreamData.ConfigXmlname, "{}");
			userInfo = JSON.parseObject(json, UserInfo.class);
			Log.d("parseArray", "parseArray size:" + userInfo.toString());
			if (userInfo != null)
				appMain.setUserInfo(userInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mUserID = userInfo.userName;
		mPassword = userInfo.password;
		editUser.setText(mUserID);
		Editable etusere = editUser.getText();
		// Moves the cursor to the end of the restored user name.
		if (etusere instanceof Spannable) {
			Spannable spanText = (Spannable) etusere;
			Selection.setSelection(spanText, etusere.length());
		}
		// The saved password is shown only when the remember flag was stored with it.
		if (userInfo.isRemenber()) {
			cbRemeber.setChecked(true);
			editPassword.setText(mPassword);
		}
		cbAuto.setChecked(userInfo.isAuto);
		imsi = Utils.getImsi(this);
		userInfo.imsi = imsi;
		appMain.setUserInfo(userInfo);
		// Auto-login runs only if neither logout extra is true and the saved isAuto is set; it
		// reuses the saved mode, so a local-mode session logs in locally again.
		if (!getIntent().getBooleanExtra("Logout", false)&& !getIntent().getBooleanExtra("isFromLogout", false)  
				&& userInfo.isAuto) {
			LoginServer(userInfo.isLocalMode);
		}
	}
	
	/**
	 * Returns true at once in local mode; otherwise the first empty field gets a toast and the
	 * method returns false.
	 */
	public boolean CheckInput(boolean isLocalMode) {
		if (isLocalMode) {
			return true;
		} else {
			if (TextUtils.isEmpty(editUser.getText().toString())) {
				Show.toast(this, R.string.Enter_LoginName);
				return false;
			}
			if (TextUtils.isEmpty(editPassword.getText().toString())) {
				Show.toast(this,R.string.Enter_LoginPassword);
				return false;
			}
		}
		return true;
	}

	protected static final int OK = -555;



	/**
	 * Validation and the network check come before the progress dialog, so their early returns
	 * leave no dialog open.
	 */
	public void LoginServer(boolean isLocalMode) {
		if (!CheckInput(isLocalMode)) {
			return;
		}
		if (!ApplicationUtils.netState(AcLogin.this)) {
			Show.toast(this, R.string.net_error);
			return;
		}
		if (progressDialog == null) {
			progressDialog = new ShowProgress(this);
			progressDialog.setMessage(R.string.wait);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
		String ip = StreamData.ServerAddress;
		int port =  StreamData.Port;
		String userID, pwd;
		if (isLocalMode) {
			userID = LOCALUSER;
			pwd = LOCALPASSWORD;
		} else {
			// The typed values are trimmed here, after CheckInput has checked the untrimmed text.
			userID = editUser.getText().toString().trim();
			pwd = editPassword.getText().toString().trim();
		}
		mUserID = userID;
		LoginThread(ip, port, userID, pwd, isLocalMode);

	}

	public void LoginThread(final String ip, final int port, final String usn,
			final String pwd, final boolean isLocalMode) {
		isLoginLocal = isLocalMode;
		ClientCore clientCore = ClientCore.getInstance();
		// Local mode asks for the node list straight away with no server login; the normal path
		// gets its reply on LoginUihandler.
		if (isLocalMode) {
			clientCore.getNodeList(true, "", 0, 0, GetDevListhandler);

		} else {
			clientCore.loginServerAtUserId(AcLogin.this, usn, pwd,  LoginUihandler);
		}
	}

	private void SaveLoginInfotoXml(UserInfo info) {
		// Stored as JSON under the config key that initeDate reads on the next launch.
		String json = JSON.toJSONString(info);
		SharedPrefsUtil.putValue(AcLogin.this, StreamData.ConfigXmlname, json);

	}

	@SuppressLint("HandlerLeak")
	private Handler LoginUihandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			loginResult(msg);
		}
	};

	/**
	 * Code 200 requests the node list, which continues in getDevList with the dialog still open,
	 * and registers the push client id. The language argument is 2 for Chinese and 1 otherwise.
	 * Code 406 shows the wrong user or password toast. Any other code, or a reply with no header,
	 * shows the generic failure toast.
	 */
	public void loginResult(Message msg) {
		final ClientCore clientCore = appMain.getClientCore();
		ResponseCommon resServer = (ResponseCommon) msg.obj;
		if (resServer != null && resServer.h != null) {
			if (resServer.h.e == 200) {
				clientCore.getNodeList(false, "", 0, 0, GetDevListhandler);
				String token = PushManager.getInstance().getClientid(AcLogin.this);
				clientCore.setUserPush(1, Utility.isZh(AcLogin.this) ? 2 : 1,
						token, 1, 0, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								ResponseCommon resCommon = (ResponseCommon) msg.obj;
								if (resCommon != null && resCommon.h != null && resCommon.h.e == 200) {
									Log.i("setUserPush", "设置用户推送成功");
								} else {
									Log.i("setUserPush", "设置用户推送失败");
								}
							}
						});
			} else if(resServer.h.e == 406){
				progressDialog.dismiss();
				Log.e("loginServerAtUserId", "登录失败! 用户名或者密码错误");
				Show.toast(AcLogin.this, R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
			}else {
				progressDialog.dismiss();
				Log.e("loginServerAtUserId", "登录失败!code=" +resServer.h.e);
				Show.toast(AcLogin.this, R.string.NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL);
			}

		} else {
			progressDialog.dismiss();
			Log.e("loginServerAtUserId", "登录失败! error=" + msg.what);
			Show.toast(AcLogin.this, R.string.NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler GetDevListhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed before the reply is checked, so it closes on success and on
			// failure.
			progressDialog.dismiss();
			getDevList(msg);
		}
	};

	/**
	 * Only a 200 reply moves on to AcMain; any other reply is just logged and the user stays on
	 * this screen.
	 */
	void getDevList(Message msg) {
		ResponseDevList resDevList = (ResponseDevList) msg.obj;
		if (resDevList != null && resDevList.h != null) {
			if (resDevList.h.e == 200) {
				List<DevItemInfo> items = resDevList.b.nodes;
				List<PlayNode> nodelist = new ArrayList<PlayNode>();
				for (int i = 0; i < items.size(); i++) {
					DevItemInfo devItem = items.get(i);
					// Null entries are skipped, so nodelist can be shorter than items;
					// preConnectDev still receives the unfiltered items.
					if (devItem != null) {
						PlayNode playNode = PlayNode.ChangeData(devItem);
						nodelist.add(playNode);
					}
				}
				CommonData.GetChildrenRoute(nodelist);
				appMain.setNodeList(nodelist);

				ClientCore.getInstance().preConnectDev(
						items,
						10);
				// The password is kept only when the user chose to remember it.
				UserInfo userInfo = new UserInfo(StreamData.ServerAddress,
						mUserID, cbRemeber.isChecked() ? editPassword.getText().toString() : "",
						imsi, StreamData.Port, isLoginLocal);
				// The checkbox states are saved with the account, so the next initeDate restores
				// the remember and auto-login choices.
				userInfo.isRemenber = cbRemeber.isChecked();
				userInfo.isAuto = cbAuto.isChecked();
				appMain.setUserInfo(userInfo);
				// Local logins are not written, so the previously saved account remains what the
				// next launch restores.
				if(!userInfo.isLocalMode()){
					SaveLoginInfotoXml(userInfo);
				}
				Config.InitUserDir(StreamData.ServerAddress, mUserID, "");
				Intent intent = new Intent(AcLogin.this, AcMain.class);
				startActivity(intent);
				// Finishing removes the login screen, so Back from AcMain does not return here.
				finish();
			} else {
				Log.e("getNodeList", "获取设备列表失败!code=" + resDevList.h.e);
			}

		} else {

			Log.e("getNodeList", "获取设备列表失败! error=" + msg.what);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The client is released on a background thread to keep the UI thread free; default Back
		// handling still runs afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			new Thread() {
				public void run() {
					 ClientCore.getInstance().RelaseClient();
				};
			}.start();
		}
		return super.onKeyDown(keyCode, event);
	}
}
