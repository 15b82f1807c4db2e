package com.Belnolia;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;

import com.Belnolia.fragment.FgListManagerNew;
import com.Belnolia.slidingmenu.lib.SlidingMenu;
import com.Belnolia.thread.ExitThread;

/**
 * The main screen: the device list fragment as the content of a sliding menu whose menu offers
 * logout and exit.
 */
public class AcMain extends FragmentActivity implements View.OnClickListener {

	/** True while the list is used to choose a device to play; its menu button then returns to fragment 0. */
	public static boolean isChooseToPlay = false;

	private SlidingMenu sm;
	private FgListManagerNew fgListManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		sm = new SlidingMenu(this);
		sm.setContent(inflater.inflate(R.layout.ac_main, null));
		View menu = inflater.inflate(R.layout.ac_main_menu, null);
		menu.findViewById(R.id.main_menu_logout).setOnClickListener(this);
		menu.findViewById(R.id.main_menu_exit).setOnClickListener(this);
		sm.setMenu(menu);
		setContentView(sm);
		fragmentTransaction(0);
	}

	/**
	 * Shows the fragment of the given index in the content frame (0 = the device list).
	 */
	public void fragmentTransaction(int index) {
		isChooseToPlay = false;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (index == 0) {
			if (fgListManager == null) {
				fgListManager = new FgListManagerNew();
				fgListManager.setSm(sm);
				ft.add(R.id.main_content, fgListManager);
			} else {
				ft.show(fgListManager);
			}
		}
		ft.commit();
		sm.showContent();
	}

	/** Back while the menu is open shows the content again. */
	@Override
	public void onBackPressed() {
		if (sm.isMenuShowing())
			sm.showContent();
		else
			super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_menu_logout:
			new ExitThread(this, false).execute();
			break;
		case R.id.main_menu_exit:
			new ExitThread(this, true).execute();
			break;
		}
	}
}
