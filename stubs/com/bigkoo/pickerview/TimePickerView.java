/*
 * Stand-in for the Android-PickerView library's TimePickerView, written for this project
 * from the app's calls. show() opens the platform DatePickerDialog at the date given to
 * setTime (or today) and hands the picked day, at 00:00 local time, to the listener on OK.
 */
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

	/** Only the year-month-day kind is used, and that is what the date dialog shows. */
	public enum Type {
		YEAR_MONTH_DAY
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private final Context context;
	private Date time;
	private boolean cancelable = true;
	private OnTimeSelectListener listener;
	private DatePickerDialog dialog;

	public TimePickerView(Context context, Type type) {
		this.context = context;
	}

	/** The date the dialog opens at; null means today. */
	public void setTime(Date date) {
		this.time = date == null ? null : new Date(date.getTime());
	}

	/** Accepted for the app's calls; the platform date dialog has no wrap-around setting. */
	public void setCyclic(boolean cyclic) {
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.listener = listener;
	}

	public void show() {
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		Calendar start = Calendar.getInstance();
		if (time != null) {
			start.setTime(time);
		}
		dialog = new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
			Calendar picked = Calendar.getInstance();
			picked.clear();
			picked.set(year, month, dayOfMonth);
			time = picked.getTime();
			if (listener != null) {
				listener.onTimeSelect(picked.getTime());
			}
		}, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
		dialog.setCancelable(cancelable);
		dialog.show();
	}
}
