/*
 * Draws a centred row of dots for setData's page count and current page.
 */
package com.Belnolia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots, one per page, the current one white. */
public class PageIndicatorView extends View {
	private int current, total;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(int current, int total) {
		this.current = current;
		this.total = total;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Radius 3 dp, and dot centres 12 dp apart.
		float r = 3 * getResources().getDisplayMetrics().density, gap = 4 * r;
		// The row is centred: with width 200 px, density 1 and three dots, the centres fall at 88,
		// 100 and 112. A total of 0 draws nothing.
		float x = (getWidth() - gap * (total - 1)) / 2f, y = getHeight() / 2f;
		for (int i = 0; i < total; i++) {
			paint.setColor(i == current ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + i * gap, y, r, paint);
		}
	}
}
