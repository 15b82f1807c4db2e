package com.Belnolia.permission;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.Belnolia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests for activities that don't handle the result themselves: the
 * request goes through a small invisible fragment added to the activity, which passes the
 * answer to the callback and removes itself.
 */
public class PermissonUtils {
	private static PermissonUtils instance;

	public static synchronized PermissonUtils getInstance() {
		if (instance == null)
			instance = new PermissonUtils();
		return instance;
	}

	/** Calls back true at once when all are granted already, else after the user's answer. */
	public void requestPermissions(Activity activity, PermissionCallback callback, String... permissions) {
		List<String> missing = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String p : permissions)
				if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED)
					missing.add(p);
		}
		if (missing.isEmpty()) {
			callback.PermissionResult(true);
			return;
		}
		RequestFragment fragment = new RequestFragment();
		fragment.callback = callback;
		fragment.permissions = missing.toArray(new String[missing.size()]);
		activity.getFragmentManager().beginTransaction().add(fragment, "PermissonUtils").commitAllowingStateLoss();
	}

	/** The location dialog: its two buttons (cancel and open the settings) call listener. */
	public Dialog createOpenGpsDialog(Activity activity, View.OnClickListener listener) {
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_open_gps);
		dialog.findViewById(R.id.permission_cancel_btn).setOnClickListener(listener);
		dialog.findViewById(R.id.permission_ok_btn).setOnClickListener(listener);
		return dialog;
	}

	public static class RequestFragment extends Fragment {
		PermissionCallback callback;
		String[] permissions;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (permissions == null)
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			else
				requestPermissions(permissions, 1);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			boolean granted = grantResults.length > 0;
			for (int r : grantResults)
				granted &= r == PackageManager.PERMISSION_GRANTED;
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			if (callback != null)
				callback.PermissionResult(granted);
		}
	}
}
