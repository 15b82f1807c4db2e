package com.Belnolia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The searched day as a bar: hour marks, the recordings found, and the play position. Letting go of
 * the bar plays from that time to the searched end.
 */
public class SeekTimeBar extends View {
	private static final int DAY = 24 * 3600;
	private String date = "";
	/** Shown range and recordings, in seconds of the day. */
	private int from = 0, to = DAY;
	private List<int[]> areas = new ArrayList<int[]>();
	/** Play position in seconds of the day; -1 when there is none. */
	private int position = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private PlayerCore player;
	private TDateTime start, end;
	private int playType;

	public SeekTimeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDate(String date) {
		this.date = date;
		invalidate();
	}

	/** Takes the player and the searched range, from start to end of the day, that seeking plays. */
	public void setPlayCoreAndParameters(PlayerCore player, TDateTime start, TDateTime end, int playType) {
		this.player = player;
		this.start = start;
		this.end = end;
		this.playType = playType;
		from = start.iHour * 3600 + start.iMinute * 60 + start.iSecond;
		to = end.iHour * 3600 + end.iMinute * 60 + end.iSecond;
		if (to <= from)
			to = DAY;
		invalidate();
	}

	/** The recordings found; one ending on a later day runs to the end of the bar. */
	public void setTimeArea(List<TVideoFile> files) {
		List<int[]> list = new ArrayList<int[]>();
		for (TVideoFile f : files) {
			int s = f.shour * 3600 + f.sminute * 60 + f.ssecond;
			int e = f.eday != f.sday ? DAY : f.ehour * 3600 + f.eminute * 60 + f.esecond;
			list.add(new int[] { s, e });
		}
		areas = list;
		invalidate();
	}

	/** The play position as Unix seconds (PlayerCore.GetCurrentTime_Int); 0 or below hides it. */
	public void setTime(long time) {
		if (time <= 0) {
			position = -1;
		} else {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(time * 1000);
			position = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (player == null)
			return false;
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			float w = getWidth() - getPaddingLeft() - getPaddingRight();
			int seconds = Math.max(from, Math.min(to, from + (int) ((to - from) * (event.getX() - getPaddingLeft()) / w)));
			TDateTime time = new TDateTime();
			time.iYear = start.iYear;
			time.iMonth = start.iMonth;
			time.iDay = start.iDay;
			time.iHour = seconds / 3600;
			time.iMinute = seconds / 60 % 60;
			time.iSecond = seconds % 60;
			player.Stop();
			player.PlayTimeFile(time, end, playType);
			position = seconds;
			invalidate();
		}
		return true;
	}

	private float x(int seconds) {
		return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * (float) (seconds - from) / (to - from);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), density = getResources().getDisplayMetrics().density;
		float top = 16 * density, bottom = Math.max(top + 4 * density, h - 14 * density);
		canvas.drawColor(Color.rgb(0x30, 0x30, 0x30));
		paint.setColor(Color.rgb(0x60, 0x60, 0x60));
		canvas.drawRect(x(from), top, x(to), bottom, paint);
		paint.setColor(Color.rgb(0x3f, 0x9f, 0xe8));
		for (int[] a : areas)
			canvas.drawRect(x(Math.max(a[0], from)), top, x(Math.min(a[1], to)), bottom, paint);
		paint.setColor(Color.LTGRAY);
		paint.setTextSize(10 * density);
		int step = getWidth() < 600 ? 6 : 3;
		for (int hour = 0; hour <= 24; hour += step) {
			float x = x(hour * 3600);
			canvas.drawLine(x, bottom, x, bottom + 3 * density, paint);
			paint.setTextAlign(hour == 0 ? Paint.Align.LEFT : hour == 24 ? Paint.Align.RIGHT : Paint.Align.CENTER);
			canvas.drawText(hour + ":00", x, h - 2 * density, paint);
		}
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(date, getPaddingLeft() + 2 * density, 12 * density, paint);
		if (position >= 0) {
			float x = x(position);
			paint.setColor(Color.RED);
			paint.setStrokeWidth(2 * density);
			canvas.drawLine(x, top - 2 * density, x, bottom + 2 * density, paint);
			paint.setStrokeWidth(0);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(String.format("%02d:%02d:%02d", position / 3600, position / 60 % 60, position % 60),
					getWidth() - getPaddingRight() - 2 * density, 12 * density, paint);
		}
	}
}
