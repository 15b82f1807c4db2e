/*
 * Drives the camera preview and hands each frame to a reused ZXing QR reader until one frame
 * decodes. The camera opens only when the preview surface exists and the activity is resumed. That
 * surface can appear before or after onResume, so surfaceCreated and onResume both call
 * openCamera, which ignores a second call. onPause and surfaceDestroyed both release the camera
 * through closeCamera, which also does nothing when no camera is held. Frames reach decode on the
 * preview callback, and the found flag stops any further work once a code has been read.
 */
package com.zijunlin.Zxing.Demo;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.Belnolia.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a QR code from the camera preview. The first code read answers RESULT_OK with extra
 * "serianumber" (the code's text). Without a camera the screen only shows.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	/**
	 * Null whenever no camera is held; openCamera and closeCamera both test it, so either may be
	 * called repeatedly.
	 */
	private Camera camera;
	/**
	 * Tracks whether the preview surface is alive, because setPreviewDisplay needs a surface and
	 * onResume must not open the camera before one exists.
	 */
	private boolean hasSurface;
	/**
	 * Set once a code is read and never cleared, so frames already queued behind the hit are
	 * dropped.
	 */
	private boolean found;
	/**
	 * Captured in openCamera; they stay 0 if no camera opened, and decode then ignores every
	 * frame.
	 */
	private int previewWidth, previewHeight;
	private QRCodeReader reader = new QRCodeReader();
	private Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		// TRY_HARDER makes the reader search each frame more thoroughly at the cost of time per
		// frame.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasSurface) {
			openCamera(((SurfaceView) findViewById(R.id.capture_preview)).getHolder());
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	/**
	 * Camera.open returns null when the device has no back camera; the screen then stays up with
	 * no preview and no result.
	 */
	private void openCamera(SurfaceHolder holder) {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			if (camera == null) {
				return;
			}
			camera.setPreviewDisplay(holder);
			// Only the on-screen preview is rotated; the frames given to onPreviewFrame keep the
			// sensor's width and height, which decode uses unrotated.
			camera.setDisplayOrientation(90);
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			// A failure anywhere after Camera.open leaves a partly set-up camera, so it is
			// released here rather than held.
			Log.e("CaptureActivity", "camera not opened", e);
			closeCamera();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared first so no frame arrives in decode while the camera is
			// being stopped and released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		decode(data, previewWidth, previewHeight);
	}

	/**
	 * Looks for a QR code in one preview frame (YUV, luminance plane first).
	 */
	void decode(byte[] data, int width, int height) {
		if (found || data == null || width <= 0 || height <= 0) {
			return;
		}
		// The crop is the whole frame with no mirroring, and only the first width*height bytes are
		// read as luminance; a 120x120 frame therefore needs 14400 bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
				0, 0, width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			// Throws a ReaderException subclass when the frame holds no readable code, which the
			// catch below treats as "try the next frame".
			Result result = reader.decode(bitmap, hints);
			// The order matters: found blocks re-entry, closeCamera stops new frames, and
			// setResult must come before finish for the caller to receive the text.
			found = true;
			closeCamera();
			setResult(RESULT_OK, new Intent().putExtra("serianumber", result.getText()));
			finish();
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			// Runs after both a hit and a miss, so every frame starts from a fresh reader state.
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Covers the case where the surface appears after onResume has already run.
		hasSurface = true;
		openCamera(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		// The camera must let go of the surface before the surface is gone.
		closeCamera();
	}
}
