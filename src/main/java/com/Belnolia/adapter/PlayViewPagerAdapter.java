package com.Belnolia.adapter;

import android.widget.RelativeLayout;

/** The play layout's pages, each a RelativeLayout holding its video views. */
public class PlayViewPagerAdapter extends ViewPagerAdapter {

	public PlayViewPagerAdapter(RelativeLayout[] pages) {
		super(pages);
	}
}
