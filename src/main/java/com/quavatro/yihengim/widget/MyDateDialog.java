/*
 * The constructor builds both pickers once, seeds them from the arguments or the current time, and
 * hides the one not asked for. showDialog stacks the two pickers in a vertical LinearLayout inside
 * an AlertDialog. Only the sure button reports back, and it reads both pickers at that moment.
 */
package com.quavatro.yihengim.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.quavatro.yihengim.R;
import com.quavatro.yihengim.callback.IDateDailogListener;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date, a time, or both. A value of -1 starts from the current one. The month comes in
 * 0-based like Calendar's and goes out 1-based; year, month and day go out unpadded, hour and
 * minute as two digits (HH, mm).
 */
public class MyDateDialog {
	private final Context context;
	private final IDateDailogListener listener;
	private final DatePicker datePicker;
	private final TimePicker timePicker;

	public MyDateDialog(int year, int month, int day, int hour, int minute, Context context,
			boolean showTime, boolean showDate, IDateDailogListener listener) {
		this.context = context;
		this.listener = listener;
		Calendar now = Calendar.getInstance();
		datePicker = new DatePicker(context);
		// Each -1 is replaced on its own, so a given year with month -1 keeps that year and takes
		// the current month.
		datePicker.updateDate(year == -1 ? now.get(Calendar.YEAR) : year,
				month == -1 ? now.get(Calendar.MONTH) : month,
				day == -1 ? now.get(Calendar.DAY_OF_MONTH) : day);
		timePicker = new TimePicker(context);
		// The 24-hour view keeps getCurrentHour in 0 to 23, the same range as HOUR_OF_DAY, which
		// is used as the default.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(hour == -1 ? now.get(Calendar.HOUR_OF_DAY) : hour);
		timePicker.setCurrentMinute(minute == -1 ? now.get(Calendar.MINUTE) : minute);
		datePicker.setVisibility(showDate ? DatePicker.VISIBLE : DatePicker.GONE);
		timePicker.setVisibility(showTime ? TimePicker.VISIBLE : TimePicker.GONE);
	}

	public void showDialog() {
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(datePicker);
		content.addView(timePicker);
		new AlertDialog.Builder(context).setView(content)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A hidden picker still reports its value: with showTime false, hour and
						// minute are the ones set at construction. For example, month 0 and hour 7
						// come out as "1" and "07".
						listener.OnDailogChick(String.valueOf(datePicker.getYear()),
								String.valueOf(datePicker.getMonth() + 1),
								String.valueOf(datePicker.getDayOfMonth()),
								String.format(Locale.US, "%02d", timePicker.getCurrentHour()),
								String.format(Locale.US, "%02d", timePicker.getCurrentMinute()));
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
