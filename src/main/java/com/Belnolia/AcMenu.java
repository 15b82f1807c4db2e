/*
 * Shows whether alarm push is on for one device and lets the user switch it. The switch starts
 * from a per-device flag in the "alarm_push" preferences. A change starts a thread that registers
 * or cancels push for this phone's push client id, and pushHandler then stores the new state or,
 * on failure, flips the switch back.
 */
package com.Belnolia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.Show;
import com.Belnolia.thread.CancelAlarmPushThread;
import com.Belnolia.thread.SetAlarmPushThread;
import com.igexin.sdk.PushManager;

/**
 * The device's menu (extra "currentId": the device's node id): alarm push on and off.
 */
public class AcMenu extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private String deviceId;

	private CheckBox cbPush;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_menu);
		String currentId = getIntent().getStringExtra("currentId");
		// When no node matches, the extra as given stays the key, both for the preference flag and
		// for the push threads.
		deviceId = currentId;
		// A connection string is matched to its node, so push is always set by node id.
		for (PlayNode node : ((AppMain) getApplication()).getNodeList()) {
			if (node.node.dwNodeId.equals(currentId)
					|| (node.connecParams != null && node.connecParams.equals(currentId))) {
				deviceId = node.node.dwNodeId;
				break;
			}
		}
		findViewById(R.id.back_btn).setOnClickListener(this);
		cbPush = (CheckBox) findViewById(R.id.cb_alarm_push);
		cbPush.setChecked(getSharedPreferences("alarm_push", MODE_PRIVATE)
				.getBoolean(deviceId, false));
		cbPush.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn)
			this.finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The client id for this phone from the push service; it goes to the threads along with
		// the device id.
		String clientId = PushManager.getInstance().getClientid(this);
		if (isChecked)
			new SetAlarmPushThread(this, deviceId, clientId, pushHandler).start();
		else
			new CancelAlarmPushThread(this, deviceId, clientId, pushHandler).start();
	}

	/** 0: the server took the setting; 1: it failed, and the switch goes back. */
	@SuppressLint("HandlerLeak")
	private Handler pushHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// The flag is written only after success, so a failed request leaves the stored
				// state unchanged.
				getSharedPreferences("alarm_push", MODE_PRIVATE).edit()
						.putBoolean(deviceId, cbPush.isChecked()).commit();
			} else {
				Show.toast(AcMenu.this, R.string.acmenu_push_fail);
				// The listener is detached while the box is reverted; otherwise setChecked would
				// fire onCheckedChanged and start another push request.
				cbPush.setOnCheckedChangeListener(null);
				cbPush.setChecked(!cbPush.isChecked());
				cbPush.setOnCheckedChangeListener(AcMenu.this);
			}
		}
	};
}
