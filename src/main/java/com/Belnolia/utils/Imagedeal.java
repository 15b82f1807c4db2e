/*
 * Turns the touch events of one ImageView into its image matrix: one finger drags, and two fingers
 * more than 10 px apart pinch-zoom around their midpoint. Each move is applied to the matrix saved
 * when the gesture began, and the fitted size is measured again on the first event after each
 * reset.
 */
package com.Belnolia.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Pinch zoom and drag of an ImageView shown with ScaleType.MATRIX. A gesture starts from the
 * picture fitted to the view (as FIT_XY shows it).
 */
public class Imagedeal {
	/**
	 * Gesture state: NONE ignores moves until the next ACTION_DOWN, which is also what follows
	 * lifting one of two fingers.
	 */
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;
	private final Matrix matrix = new Matrix();
	private final Matrix saved = new Matrix();
	private final float[] values = new float[9];
	private float fitScale;
	/**
	 * False means the next event first re-fits the matrix to the view and records fitScale.
	 */
	private boolean zoomed;
	private int mode = NONE;
	private float startX, startY, midX, midY, startDist;

	/**
	 * The view is not used, and each call gives a new, unfitted instance, so the caller has to
	 * keep one instance for every event of a view.
	 */
	public static Imagedeal getdeal(ImageView iv) {
		return new Imagedeal();
	}

	/** Handles one touch event; true when the picture is back at the fitted size (caller shows FIT_XY). */
	public boolean set(ImageView iv, MotionEvent event) {
		Drawable d = iv.getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || iv.getWidth() == 0)
			return true;
		if (!zoomed) {
			matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, iv.getWidth(), iv.getHeight()), Matrix.ScaleToFit.FILL);
			matrix.getValues(values);
			fitScale = values[Matrix.MSCALE_X];
			zoomed = true;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			saved.set(matrix);
			startX = event.getX();
			startY = event.getY();
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() >= 2) {
				startDist = spacing(event);
				// Zoom only starts when the fingers are over 10 px apart, which keeps the division
				// by startDist in ACTION_MOVE away from zero.
				if (startDist > 10f) {
					saved.set(matrix);
					midX = (event.getX(0) + event.getX(1)) / 2;
					midY = (event.getY(0) + event.getY(1)) / 2;
					mode = ZOOM;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == ZOOM && event.getPointerCount() >= 2) {
				// The scale is relative to the gesture's start: fingers moving from 100 px to 150
				// px apart give 1.5 times the saved matrix.
				float scale = spacing(event) / startDist;
				matrix.set(saved);
				matrix.postScale(scale, scale, midX, midY);
			} else if (mode == DRAG) {
				matrix.set(saved);
				matrix.postTranslate(event.getX() - startX, event.getY() - startY);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			matrix.getValues(values);
			// Within 1% of the fitted scale counts as unzoomed: with fitScale 0.5, anything up to
			// 0.505 resets.
			if (values[Matrix.MSCALE_X] <= fitScale * 1.01f) {
				zoomed = false;
				return true;
			}
			break;
		}
		iv.setImageMatrix(matrix);
		return false;
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1), y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
