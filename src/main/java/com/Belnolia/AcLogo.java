/*
 * Acts as a splash screen. If ClientCore already reports a login, it goes straight to AcMain.
 * Otherwise it turns on push, configures the host, asks for the best server, and whatever the
 * reply, opens AcLogin two seconds later. onDestroy cancels that pending move.
 */
package com.Belnolia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.Belnolia.entity.Show;
import com.Belnolia.utils.StreamData;
import com.Belnolia.utils.Utility;
import com.Belnolia.utils.Utils;
import com.Player.web.response.ResponseServer;
import com.Player.web.websocket.ClientCore;
import com.qq.xgdemo.receiver.AlarmUtils;

public class AcLogo extends Activity {
	AppMain appMain;
	private Handler handler;

	public static final String WebSdkApi_Error = "WebSdkApi_Error";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_page);
		StreamData.CustomName = getString(R.string.custom_name);
		appMain = ((AppMain) getApplication());
		// Created on the main thread, so the delayed runnable posted from the worker thread runs
		// on the UI thread.
		handler = new Handler();
		
		ClientCore clientCore = ClientCore.getInstance();
		//当前已经登陆不用再进行登陆操作。直接跳到首页
		if(clientCore != null && clientCore.IsLogin()){
			Intent intent = new Intent(AcLogo.this, AcMain.class);
			startActivity(intent);
			finish();
		} else {
			AlarmUtils.openPush(this);
			authUstServerAtUserId(clientCore);
		}
	}
	
	public void authUstServerAtUserId(ClientCore clientCore) {
		int language = Utility.isZh(this) ? 2 : 1; // 1:英文，2:中文
		clientCore.setupHost(this, StreamData.WebAddress, 0,
				Utils.getImsi(this), language, StreamData.CustomName, Utils.getVersionName(AcLogo.this), "", "");
		// A reply with a non-200 code logs and toasts, while a missing reply only logs; every path
		// still goes on to actionToLogin.
		clientCore.getCurrentBestServer(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResponseServer resServer = (ResponseServer) msg.obj;
				if (resServer != null && resServer.h != null) {
					if (resServer.h.e != 200) {
						Log.e(WebSdkApi_Error, "获取服务器失败! code=" + resServer.h.e);
						Show.toast(AcLogo.this, R.string.connect_fail);
					}
				} else {
					Log.e(WebSdkApi_Error, "获取服务器失败! error=" + msg.what);

				}
				actionToLogin();
				super.handleMessage(msg);
			}
		});
	}
	
	/**
	 * The worker thread only posts a 2000 ms delayed task to the main-thread handler;
	 * startActivity and finish run on the UI thread.
	 */
	private void actionToLogin() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startActivity(new Intent(AcLogo.this, AcLogin.class));
						finish();
					}
				}, 2000);
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash during its delay cancels the move to the login screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
