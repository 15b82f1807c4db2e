/*
 * A title-less date dialog whose picker is limited to the given years. OK closes the dialog and
 * passes the chosen day on; Cancel just closes it.
 */
package com.Belnolia.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import com.Belnolia.R;

import java.util.Calendar;

/** Picks a day between fromYear and toYear; the listener gets a 1-based month, hour and minute 0. */
public class MyTimePickerDialog extends Dialog {

	public interface OnDateTimeSetListener {
		void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute);
	}

	public MyTimePickerDialog(Context context, int theme, int fromYear, int toYear, String title,
			final OnDateTimeSetListener listener) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_time_picker);
		((TextView) findViewById(R.id.time_picker_title)).setText(title);
		final DatePicker picker = (DatePicker) findViewById(R.id.time_picker_date);
		Calendar c = Calendar.getInstance();
		// Clearing the calendar leaves both limits at midnight with no leftover time from now.
		c.clear();
		c.set(fromYear, Calendar.JANUARY, 1);
		picker.setMinDate(c.getTimeInMillis());
		// The maximum is the start of 31 December of toYear.
		c.set(toYear, Calendar.DECEMBER, 31);
		picker.setMaxDate(c.getTimeInMillis());
		findViewById(R.id.time_picker_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs.
				dismiss();
				// DatePicker months start at 0, so January (0) is passed as 1. Hour and minute are
				// always 0.
				listener.onDateTimeSet(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth(), 0, 0);
			}
		});
		findViewById(R.id.time_picker_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
