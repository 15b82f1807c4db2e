package com.Belnolia.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A left menu shown over the content (three quarters of the screen wide) or hidden. While it is
 * shown, a tap on the content beside it shows the content again.
 */
public class SlidingMenu extends FrameLayout {
	private View menu, content;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setContent(View view) {
		if (content != null)
			removeView(content);
		content = view;
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The menu starts hidden; it takes the touches that land on it. */
	public void setMenu(View view) {
		if (menu != null)
			removeView(menu);
		menu = view;
		view.setVisibility(GONE);
		view.setClickable(true);
		addView(view, new LayoutParams(getResources().getDisplayMetrics().widthPixels * 3 / 4, LayoutParams.MATCH_PARENT));
	}

	public void showMenu() {
		if (menu != null)
			menu.setVisibility(VISIBLE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isMenuShowing() && ev.getX() >= menu.getWidth()) {
			if (ev.getActionMasked() == MotionEvent.ACTION_UP)
				showContent();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void showContent() {
		if (menu != null)
			menu.setVisibility(GONE);
	}

	public boolean isMenuShowing() {
		return menu != null && menu.getVisibility() == VISIBLE;
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			showMenu();
	}
}
