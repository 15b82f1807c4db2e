/*
 * Picks the channels of one DVR out of the application's flat node list, hands them to a
 * FishPlayLayout for playing and wires the bottom buttons to it. The layout reports back through
 * StateChange, which keeps the title and button icons in step with the selected channel. Play is
 * resumed in onResume and stopped in onPause, onDestroy and before playback opens. Each lifecycle
 * method checks playLayout for null, because it stays unset when the DVR has no channels and the
 * screen closes.
 */
package com.Belnolia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Belnolia.entity.FishPlayLayout;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.Show;
import com.Belnolia.entity.StateChangeListener;
import com.Belnolia.permission.PermissionCallback;
import com.Belnolia.permission.PermissonUtils;
import com.Belnolia.view.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * Live view of one DVR (extra "dvrID": its node id): its channel nodes play in a FishPlayLayout.
 */
public class AcLive extends Activity implements View.OnClickListener {

	public AppMain appMain;

	private FishPlayLayout playLayout;

	private PageIndicatorView pageIndicatorView;

	private TextView tvName;

	private ImageButton btnStop, btnSound, btnRecord, btnSnap;

	/**
	 * Null when the extra is missing; then no node matches and the screen closes with the
	 * no-device toast.
	 */
	private String dvrID;

	/** The DVR's channel nodes, in list order. */
	public List<PlayNode> childList = new ArrayList<PlayNode>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_live);
		appMain = (AppMain) getApplication();
		dvrID = getIntent().getStringExtra("dvrID");
		initeView();
		// Channel nodes are the children of the DVR node in the flat node list.
		for (PlayNode node : appMain.getNodeList()) {
			// Checking dvrID first and calling equals on it means a node whose parent id is null
			// simply does not match.
			if (dvrID != null && dvrID.equals(node.node.dwParentNodeId))
				childList.add(node);
		}
		// The screen finishes at once with no channel, and playLayout then stays null.
		if (childList.size() <= 0) {
			Show.toast(this, R.string.No_device);
			this.finish();
		} else {
			// Thumbnails and the selection are kept under the DVR's node id.
			playLayout = (FishPlayLayout) findViewById(R.id.play_layout);
			playLayout.setStateChangeListener(new StateChange());
			playLayout.initeData(this, childList, false, dvrID);
			playLayout.setPageIndicatorView(pageIndicatorView);
		}
	}

	/**
	 * Must run before the play layout is set up, since that step takes pageIndicatorView from
	 * here.
	 */
	void initeView() {
		tvName = (TextView) findViewById(R.id.wndno_title);
		btnStop = (ImageButton) findViewById(R.id.btn_play);
		btnSound = (ImageButton) findViewById(R.id.btn_voice);
		btnRecord = (ImageButton) findViewById(R.id.btn_record);
		btnSnap = (ImageButton) findViewById(R.id.btn_capture);
		pageIndicatorView = (PageIndicatorView) findViewById(R.id.pageindicator);
		findViewById(R.id.back_btn).setOnClickListener(this);
		btnStop.setOnClickListener(this);
		btnSound.setOnClickListener(this);
		btnRecord.setOnClickListener(this);
		btnSnap.setOnClickListener(this);
		findViewById(R.id.playback).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Starts the layout's state updates and resumes play, which also covers the return from
		// playback, where play was stopped.
		if (playLayout != null) {
			playLayout.startGetState();
			playLayout.resume();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (playLayout != null)
			playLayout.stopDelayed(true);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (playLayout != null)
			playLayout.stopDelayed(true);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.btn_play:
			playLayout.playAndStop();
			break;
		case R.id.btn_voice:
			playLayout.setAudio();
			break;
		case R.id.btn_record:
			saveWithPermission(true);
			break;
		case R.id.btn_capture:
			saveWithPermission(false);
			break;
		case R.id.playback:
			// Playback of the selected channel's connection string as it is; onResume plays again.
			playLayout.stopDelayed(true);
			// playLayout.index picks from childList, whose order the layout received in initeData,
			// so the index and the list stay aligned.
			startActivity(new Intent(this, AcRemotePlay.class).putExtra("currentId",
					childList.get(playLayout.index).connecParams));
			break;
		}
	}

	/** Records or snaps the selected channel once the storage permission is granted. */
	private void saveWithPermission(final boolean isRecord) {
		// Both actions write to storage, so they run only in the permission callback; a refusal
		// just toasts.
		PermissonUtils.getInstance().requestPermissions(this, new PermissionCallback() {
			@Override
			public void PermissionResult(boolean result) {
				if (!result) {
					Show.toast(AcLive.this, R.string.permission_write);
					return;
				}
				try {
					if (isRecord) {
						playLayout.record();
						// The icon is read back from the selected canvas instead of being toggled,
						// so a recording that failed to start keeps the idle icon.
						btnRecord.setImageResource(playLayout.canvas[playLayout.index]
								.getVideoRecordState() ? R.drawable.btn_recording
								: R.drawable.record_selector);
					} else {
						playLayout.snap();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "android.permission.WRITE_EXTERNAL_STORAGE");
	}

	/** Mirrors the selected channel's state onto the title and the bottom buttons. */
	class StateChange implements StateChangeListener {

		@Override
		public void selectChannle(int index, String channelName) {
			// An empty or null name falls back to the generic monitor title.
			if (TextUtils.isEmpty(channelName))
				tvName.setText(getString(R.string.help_monitor));
			else
				tvName.setText(channelName);
		}

		/**
		 * The empty callbacks are reports this screen does not display.
		 */
		@Override
		public void stateChange(int channel, int state, String desp) {
		}

		@Override
		public void isPlaying(int channel, boolean isplaying) {
			// The pause icon shows while playing and the play icon while stopped, matching what a
			// tap on the button does.
			btnStop.setImageResource(isplaying ? R.drawable.pause_sel
					: R.drawable.play_sel);
		}

		@Override
		public void isRecord(int channel, boolean isRecord) {
			btnRecord.setImageResource(isRecord ? R.drawable.btn_recording
					: R.drawable.record_selector);
		}

		@Override
		public void isAudio(int channel, boolean isAudio) {
			btnSound.setImageResource(isAudio ? R.drawable.btn_voice_selected
					: R.drawable.voice_selector);
		}

		@Override
		public void isTalk(int channel, boolean isTalk) {
		}

		@Override
		public void showControlBtn(int channel, boolean isShow) {
		}

		@Override
		public void isMainStream(int channel, int stream) {
		}
	}
}
