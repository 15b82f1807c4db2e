/*
 * Builds a title-less message dialog from its layout. Builder collects a message and up to two
 * buttons, each a string resource id with a listener. create binds both buttons and shows the
 * dialog.
 */
package com.Belnolia.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.Belnolia.R;

/** A message with up to two buttons, built with its Builder. */
public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_my);
	}

	public static class Builder {
		private Context context;
		private String message;
		/**
		 * String resource ids; 0, the default, means the button was never set, and bind hides it.
		 */
		private int positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			positiveText = textId;
			positiveListener = listener;
			return this;
		}

		/** A null listener just closes the dialog. */
		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			negativeText = textId;
			negativeListener = listener;
			return this;
		}

		/** Builds the dialog and shows it. */
		public MyDialog create() {
			// create also shows the dialog, so the caller doesn't call show again.
			MyDialog dialog = new MyDialog(context);
			((TextView) dialog.findViewById(R.id.my_dialog_message)).setText(message);
			// The listener receives the DialogInterface constant for its button, so one listener
			// can serve both.
			bind(dialog, R.id.my_dialog_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			bind(dialog, R.id.my_dialog_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.show();
			return dialog;
		}

		private void bind(final MyDialog dialog, int id, int textId, final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) dialog.findViewById(id);
			// A button with no text id is hidden and gets no click handler.
			if (textId == 0) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(textId);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A listener replaces the default dismiss, so it has to close the dialog
					// itself if it should close.
					if (listener == null)
						dialog.dismiss();
					else
						listener.onClick(dialog, which);
				}
			});
		}
	}
}
