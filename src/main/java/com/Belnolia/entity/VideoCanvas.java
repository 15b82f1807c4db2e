package com.Belnolia.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Belnolia.R;
import com.Belnolia.fragment.FgLocalPhoto;
import com.Belnolia.fragment.FgLocalVideo;
import com.Belnolia.utils.Imagedeal;
import com.Belnolia.utils.LocalFile;
import com.Player.Core.PlayerCore;
import com.Player.Source.TDevNodeInfor;

import java.io.File;
import java.io.FileOutputStream;

/**
 * One channel's view on the live screen: the player's frames, a state text, a progress wheel and a
 * highlight frame when selected. FishPlayLayout places getView() in a page with setPosition and
 * setSize.
 */
public class VideoCanvas {
	private static final int HIGHLIGHT = 0xFF2E9BF0;
	public PlayerCore player;
	public ImageView imgVideo;
	public Imagedeal deal;
	public CanvasInfo ci = new CanvasInfo();
	/** Channel name and connection params, as given to Prepare. */
	public String Name, DevId;
	/** Flow state set by FishPlayLayout: FishPlayLayout.STOP marks a stop by hand. */
	public int iPlayFlowState;
	/** 1 main stream (HD), 0 sub stream (SD). */
	public int stream;
	public long reconnectTime;
	public boolean tempbCleanLastView;
	private Context context;
	private RelativeLayout view;
	private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
	private TextView tvState;
	private ProgressBar progress;
	private String clientID, route;
	private int channel;
	private boolean prepared;

	public VideoCanvas(int left, int top, Context context, boolean isScreenScale) {
		this.context = context;
		player = new PlayerCore(context);
		view = new RelativeLayout(context);
		view.setPadding(2, 2, 2, 2);
		view.setBackgroundColor(Color.BLACK);
		imgVideo = new ImageView(context);
		imgVideo.setBackgroundColor(Color.BLACK);
		view.addView(imgVideo, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		progress = new ProgressBar(context);
		progress.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		view.addView(progress, lp);
		tvState = new TextView(context);
		tvState.setTextColor(Color.WHITE);
		lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		view.addView(tvState, lp);
		deal = Imagedeal.getdeal(imgVideo);
		setScreenScale(isScreenScale);
		setPosition(left, top);
	}

	/**
	 * @param clientID	the device's node id: the last frame is kept under Config.ThumbDir + clientID + "/"
	 * @param route	folder of this channel's snapshots and recordings
	 */
	public void Prepare(String clientID, String name, String devId, String route, boolean prepared) {
		this.clientID = clientID;
		this.route = route;
		this.prepared = prepared;
		Name = name;
		DevId = devId;
		TDevNodeInfor info = TDevNodeInfor.changeToTDevNodeInfor(devId, -1);
		channel = info.iChNo;
		stream = info.streamtype;
		player.InitParam(devId, -1, imgVideo);
	}

	public boolean isPrepared() {
		return prepared;
	}

	public void Play() {
		if (prepared) {
			setProgressVisible(true);
			player.Play();
		}
	}

	public void Reconnect() {
		Play();
	}

	/** Stops and keeps the last frame as the channel's thumbnail. */
	public void Stop() {
		saveThumb();
		player.Stop();
		setProgressVisible(false);
	}

	/** Stops for a restart (no thumbnail). */
	public void stop() {
		player.Stop();
	}

	private void saveThumb() {
		Drawable d = imgVideo.getDrawable();
		if (!isPlayed() || !(d instanceof BitmapDrawable))
			return;
		File dir = new File(Config.ThumbDir + clientID + "/");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("ch%02d.jpg", channel)))) {
			((BitmapDrawable) d).getBitmap().compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** FishPlayLayout.STOP after a stop by hand, else the player's state. */
	public int getState() {
		return iPlayFlowState == FishPlayLayout.STOP ? FishPlayLayout.STOP : player.GetPlayerState();
	}

	public boolean isPlayed() {
		return player.GetPlayerState() == FishPlayLayout.PLAYING;
	}

	public boolean isBuffing() {
		return player.GetPlayerState() == FishPlayLayout.BUFFING;
	}

	/** true marks a stop by hand and clears the picture. */
	public void SetbCleanLastView(boolean clean) {
		tempbCleanLastView = clean;
		if (clean)
			imgVideo.setImageDrawable(null);
	}

	/** Switches between main and sub stream and plays again; returns the new stream. */
	public int setStream() {
		stream = stream == 1 ? 0 : 1;
		player.SetStream(stream);
		Play();
		return stream;
	}

	public void setSnap() {
		String dir = Config.UserImageDir + route.replace("###", "/") + "/";
		player.SetAlbumPath(dir);
		if (LocalFile.CreateDirectory(dir) && player.SetSnapPicture(true)) {
			Show.toast(context, context.getString(R.string.image_save_in) + dir);
			FgLocalPhoto.isSnap = true;
		} else {
			Show.toast(context, R.string.snap_fail);
		}
	}

	/** Starts or stops recording. */
	public void setVideo() {
		String dir = Config.UserVideoDir + route.replace("###", "/") + "/";
		if (player.GetIsSnapVideo()) {
			player.SetSnapVideo(false);
			Show.toast(context, context.getString(R.string.video_save_in) + dir);
		} else if (LocalFile.CreateDirectory(dir)) {
			player.SetVideoPath(dir);
			player.SetSnapVideo(true);
		}
		FgLocalVideo.isRecord = true;
	}

	public boolean getVideoRecordState() {
		return player.GetIsSnapVideo();
	}

	public boolean IsAudio() {
		return !player.GetIsVoicePause();
	}

	public void setIsAudio(boolean on) {
		if (on)
			player.OpenAudio();
		else
			player.CloseAudio();
	}

	public boolean IsPPt() {
		return player.IsPPTaudio;
	}

	public void setPPT(boolean on) {
		if (on)
			player.StartPPTAudio();
		else
			player.StopPPTAudio();
	}

	public String getPlayFrameRate() {
		return player.GetFrameRate() + "fps";
	}

	public View getView() {
		return view;
	}

	public void setOnTouchListener(View.OnTouchListener l) {
		view.setOnTouchListener(l);
	}

	public void setPosition(int left, int top) {
		params.leftMargin = left;
		params.topMargin = top;
		view.setLayoutParams(params);
	}

	public void setSize(int width, int height) {
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
	}

	public void setHightLight(boolean light) {
		view.setBackgroundColor(light ? HIGHLIGHT : Color.BLACK);
	}

	/** Keeps the picture's aspect when true, else stretches it over the cell. */
	public void setScreenScale(boolean isScreenScale) {
		imgVideo.setScaleType(isScreenScale ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
	}

	public void setStateVisible(boolean visible, String text) {
		tvState.setVisibility(visible ? View.VISIBLE : View.GONE);
		tvState.setText(text);
	}

	public void setProgressVisible(boolean visible) {
		progress.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
