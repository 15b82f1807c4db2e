/*
 * A title-less dialog built from its layout, whose message line is shown only once a text is set.
 */
package com.Belnolia.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.Belnolia.R;

/** A small wait dialog: a spinner and an optional message. */
public class ShowProgress extends Dialog {
	private TextView message;

	public ShowProgress(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_progress);
		message = (TextView) findViewById(R.id.progress_message);
	}

	/**
	 * Takes a string resource id and makes the message visible.
	 */
	public void setMessage(int resId) {
		message.setText(resId);
		message.setVisibility(View.VISIBLE);
	}
}
