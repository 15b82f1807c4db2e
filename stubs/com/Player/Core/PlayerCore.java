// Stand-in of the vendor's player SDK: plays a stand-in camera of cameras.txt (see StubCamera) as plain frames.
package com.Player.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.Player.Source.TDateTime;
import com.Player.Source.TDevNodeInfor;
import com.video.h264.DefualtRecoredThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Player states (GetPlayerState): 0 ready (not started, or stopped), 1 connecting, 10 buffering,
 * 2 playing, 6 paused, 3 connection failed (no camera or no such channel), -101 unknown user,
 * -102 wrong password, -10 time-file playback ended (no more recording in the range).
 * Progress runs on the main looper: connecting and buffering take STEP_MS each, then one frame per FRAME_MS.
 */
public class PlayerCore {
	static final int READY = 0, CONNECTING = 1, PLAYING = 2, CONNECT_FAIL = 3, PAUSE = 6, BUFFERING = 10, FILE_END = -10;
	static final int STEP_MS = 300, FRAME_MS = 1000;
	public int RecordSamplingRate = 8000;
	/** Bytes of 16-bit PCM read per talk pass: 40 ms at 8 kHz. */
	public int RecordVocSize = 640;
	public int audioppttype;
	public volatile boolean IsPPTaudio, ThreadisTrue, PPTisover = true, DoublePPT;
	/** What talk has sent: bytes in all, and the type (1 encoded, 0 PCM) of the last buffer. */
	public long PPTSentBytes;
	public int PPTLastType = -1;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable step = new Runnable() {
		public void run() {
			advance();
		}
	};
	private TDevNodeInfor info;
	private ImageView view;
	private StubCamera camera;
	private int state = READY, stream;
	private boolean voicePause = true, fileMode;
	private String albumPath, videoPath;
	private OutputStream record;
	private Bitmap frame;
	private long fileFrom, fileTo, position, speedMs = FRAME_MS;
	private List<long[]> spans;

	public PlayerCore(Context context) {
	}

	/** Connection params as the node keeps them; connMode -1: cloud when they hold a DevId. */
	public synchronized void InitParam(String connParams, int connMode, ImageView view) {
		info = TDevNodeInfor.changeToTDevNodeInfor(connParams, connMode);
		stream = info.streamtype;
		this.view = view;
	}

	static boolean cloud(TDevNodeInfor info) {
		return info.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD
				|| info.iConnMode < 0 && info.pDevId != null && info.pDevId.length() > 0;
	}

	static StubCamera find(TDevNodeInfor info) {
		if (cloud(info))
			return StubCamera.byUmid(info.pDevId);
		StubCamera c = StubCamera.byAddress(info.pAddress, info.devport);
		return c != null && c.vendor == info.dwVendorId ? c : null;
	}

	/** Live view. */
	public synchronized void Play() {
		Stop();
		fileMode = false;
		start();
	}

	/** Plays the camera's recordings from start to end. */
	public synchronized void PlayTimeFile(TDateTime start, TDateTime end, int type) {
		Stop();
		fileMode = true;
		speedMs = FRAME_MS;
		fileFrom = PlayerSearchCore.millis(start.iYear, start.iMonth, start.iDay, start.iHour, start.iMinute, start.iSecond);
		fileTo = PlayerSearchCore.millis(end.iYear, end.iMonth, end.iDay, end.iHour, end.iMinute, end.iSecond);
		position = fileFrom;
		start();
	}

	private void start() {
		state = CONNECTING;
		ThreadisTrue = true;
		handler.postDelayed(step, STEP_MS);
	}

	private synchronized void advance() {
		switch (state) {
		case CONNECTING:
			StubCamera c = find(info);
			int login = c == null ? 0 : c.login(info.pDevUser, info.pDevPwd);
			if (c == null || info.iChNo >= c.channels) {
				state = CONNECT_FAIL;
			} else if (login != 0) {
				state = login;
			} else {
				camera = c;
				state = BUFFERING;
				handler.postDelayed(step, STEP_MS);
			}
			break;
		case BUFFERING:
			if (fileMode) {
				spans = PlayerSearchCore.recordings(camera, fileFrom, fileTo);
				if (!seek()) {
					state = FILE_END;
					break;
				}
			}
			state = PLAYING;
			show();
			break;
		case PLAYING:
			if (fileMode) {
				position += speedMs;
				if (!seek()) {
					state = FILE_END;
					break;
				}
			}
			show();
			break;
		}
	}

	/** Moves position into a recording (the next one when between them); false when none is left. */
	private boolean seek() {
		for (long[] span : spans) {
			if (position < span[1]) {
				position = Math.max(position, span[0]);
				return true;
			}
		}
		return false;
	}

	private void show() {
		boolean hd = stream == 1;
		Bitmap bmp = Bitmap.createBitmap(hd ? 640 : 320, hd ? 360 : 180, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.HSVToColor(new float[] { (info.iChNo * 67) % 360, 0.5f, 0.6f }));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(bmp.getHeight() / 8);
		canvas.drawText("CH" + (info.iChNo + 1) + (hd ? " HD" : " SD"), 10, bmp.getHeight() / 6, paint);
		canvas.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(fileMode ? position : System.currentTimeMillis())),
				10, bmp.getHeight() - 10, paint);
		frame = bmp;
		if (view != null)
			view.setImageBitmap(bmp);
		if (record != null)
			try {
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, record);
			} catch (Exception e) {
				SetSnapVideo(false);
			}
		handler.postDelayed(step, FRAME_MS);
	}

	private boolean showing() {
		return state == PLAYING || state == PAUSE;
	}

	public synchronized void Pause() {
		if (state == PLAYING) {
			handler.removeCallbacks(step);
			state = PAUSE;
		}
	}

	public synchronized void Resume() {
		if (state == PAUSE) {
			state = PLAYING;
			handler.postDelayed(step, FRAME_MS);
		}
	}

	/** Ends play, talk and recording; the last frame stays in the view. */
	public synchronized void Stop() {
		handler.removeCallbacks(step);
		SetSnapVideo(false);
		ThreadisTrue = false;
		IsPPTaudio = false;
		camera = null;
		state = READY;
	}

	public synchronized int GetPlayerState() {
		return state;
	}

	/** The camera side: 1 while connecting or buffering, 2 while playing, 0 otherwise. */
	public synchronized int PlayCoreGetCameraPlayerState() {
		return state == CONNECTING || state == BUFFERING ? 1 : state == PLAYING ? 2 : 0;
	}

	public synchronized String GetConnectedType() {
		return cloud(info) ? "Cloud" : "IP";
	}

	public synchronized int GetFrameRate() {
		return state == PLAYING ? 1000 / FRAME_MS : 0;
	}

	/** Playback position, seconds since 1970 (0 without time-file playback). */
	public synchronized int GetCurrentTime_Int() {
		return fileMode ? (int) (position / 1000) : 0;
	}

	/** dir 1: x2^value, dir -1: x1/2^value; 0 ok, -1 when no time file plays. */
	public synchronized int SetPlayBackSpeed(int dir, int value) {
		if (!fileMode || !showing())
			return -1;
		speedMs = dir > 0 ? FRAME_MS << value : FRAME_MS >> value;
		return 0;
	}

	/** 1 = main stream (HD), 0 = sub stream (SD); takes effect at the next frame. */
	public synchronized void SetStream(int stream) {
		this.stream = stream;
	}

	public synchronized void OpenAudio() {
		voicePause = false;
	}

	public synchronized void CloseAudio() {
		voicePause = true;
	}

	public synchronized boolean GetIsVoicePause() {
		return voicePause;
	}

	public synchronized void SetAlbumPath(String path) {
		albumPath = path;
	}

	/** Writes the current frame as a JPEG into the album path; false without a frame. */
	public synchronized boolean SetSnapPicture(boolean snap) {
		if (!snap || albumPath == null || !showing())
			return false;
		try (FileOutputStream out = new FileOutputStream(new File(albumPath, stamp() + ".jpg"))) {
			return frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			return false;
		}
	}

	public synchronized void SetVideoPath(String path) {
		videoPath = path;
	}

	/** Recording on: the frames shown go into a Motion-JPEG file in the video path until it is turned off. */
	public synchronized void SetSnapVideo(boolean on) {
		if (on && record == null && videoPath != null && showing()) {
			try {
				record = new FileOutputStream(new File(videoPath, stamp() + ".mjpeg"));
				frame.compress(Bitmap.CompressFormat.JPEG, 80, record);
			} catch (IOException e) {
				record = null;
			}
		} else if (!on && record != null) {
			try {
				record.close();
			} catch (IOException e) {
			}
			record = null;
		}
	}

	public synchronized boolean GetIsSnapVideo() {
		return record != null;
	}

	private static String stamp() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}

	/** PTZ command: 0 when the camera is playing, -1 otherwise. */
	public synchronized int SetPtz(int command, int param) {
		return state == PLAYING ? 0 : -1;
	}

	/** Extended PTZ command: 1 when the camera supports UTC, 0 when not, -1 when not playing. */
	public synchronized int SetPtzEx(int command, int data, int param1, int param2) {
		return state != PLAYING ? -1 : camera.utc ? 1 : 0;
	}

	public int SetPtzEx(int command, int data) {
		return SetPtzEx(command, data, 0, 0);
	}

	/** Talk: records the microphone and sends it in the camera's talk audio type; two-way while the sound is on. */
	public synchronized boolean StartPPTAudio() {
		if (state != PLAYING || IsPPTaudio || !PPTisover)
			return false;
		audioppttype = camera.talkType;
		IsPPTaudio = true;
		DoublePPT = !voicePause;
		new DefualtRecoredThread(this).start();
		return true;
	}

	public synchronized void StopPPTAudio() {
		IsPPTaudio = false;
	}

	public synchronized void SendPPTAudio(ByteBuffer data, int length, int type) {
		PPTSentBytes += length;
		PPTLastType = type;
	}

	public boolean GetOpenLog() {
		return false;
	}
}
