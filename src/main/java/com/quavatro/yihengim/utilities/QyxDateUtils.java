/*
 * Turns a Date into a relative, localized label for display. Today shows only a time-of-day
 * section with the clock time, yesterday adds a resource word before that section, earlier this
 * week uses the weekday name, earlier this year a month-day stamp, and older dates the bare
 * year-month-day. Both public formatters share this ladder and differ only in whether seconds
 * appear. All words and patterns come from the app's string resources.
 */
package com.quavatro.yihengim.utilities;

import com.pelvalor.android.utilities.DateTimeUtility;
import com.pelvalor.android.utilities.TimeUtility;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;

public class QyxDateUtils {
	/**
	 * The branches are tested in order, so a yesterday that falls inside the current week gets the
	 * yesterday label, not its weekday name. dateString starts as yyyy-MM-dd and is kept for dates
	 * in earlier years, so those show no time at all.
	 */
	public static String generateDateTimeSecondString(Date time) {
		Date now = new Date(System.currentTimeMillis());
		String dateString = DateTimeUtility
				.getDateTimeString(time, "yyyy-MM-dd");
		Calendar timeCalendar = DateTimeUtility
				.convertDateToCalendar(time);
		// Today is found by comparing the yyyy-MM-dd text of now and time, so 23:59 and 00:01 on
		// the next day count as different days.
		if (DateTimeUtility.getDateTimeString(now,
				"yyyy-MM-dd").equals(dateString)) {
			// 时间段 + 时间
			dateString = getTimeSectionString(
					DateTimeUtility.getDateTimeString(time, "HH:mm:ss"),
					timeCalendar);
		} else if (DateTimeUtility.getDateTimeString(
				TimeUtility.getYesterdayCalendar().getTime(), "yyyy-MM-dd")
				.equals(dateString)) {
			dateString = QYXApplication.getAppContext().getResources()
					.getString(R.string.yesterday)
					+ getTimeSectionString(
							DateTimeUtility.getDateTimeString(time,
									"HH:mm:ss"),
							timeCalendar);
		} else if (time.getTime() > TimeUtility.getFirstDayOfWeekCalendar()
				.getTime().getTime()) {
			// Reached for times after the start of the current week that are neither today nor
			// yesterday; for example, a Monday message seen on Thursday gives the Monday name, a
			// space, then the section text.
			dateString = getWeekDateString(timeCalendar)
					+ " "
					+ getTimeSectionString(
							DateTimeUtility.getDateTimeString(time,
									"HH:mm:ss"), timeCalendar);
		} else if (timeCalendar.get(Calendar.YEAR) == DateTimeUtility
				.convertDateToCalendar(now).get(Calendar.YEAR)) {
			// Same calendar year but before this week: month, day and clock time, with no section
			// word.
			dateString = DateTimeUtility.getDateTimeString(time,
					"MM-dd HH:mm:ss"); // 月+日+时间
		}
		return dateString;	}

	/**
	 * Same ladder as generateDateTimeSecondString, but the clock text is HH:mm; for example, 14:05
	 * today is put into the afternoon pattern as 14:05.
	 */
	public static String generateDateTimeString(Date time) {
		Date now = new Date(System.currentTimeMillis());
		String dateString = DateTimeUtility
				.getDateTimeString(time, "yyyy-MM-dd");
		Calendar timeCalendar = DateTimeUtility
				.convertDateToCalendar(time);
		if (DateTimeUtility.getDateTimeString(now, "yyyy-MM-dd").equals(
				dateString)) {
			// 时间段 + 时间
			dateString = getTimeSectionString(
					DateTimeUtility.getDateTimeString(time, "HH:mm"),
					timeCalendar);
		} else if (DateTimeUtility.getDateTimeString(
				TimeUtility.getYesterdayCalendar().getTime(), "yyyy-MM-dd")
				.equals(dateString)) {
			dateString = QYXApplication.getAppContext().getResources()
					.getString(R.string.yesterday)
					+ getTimeSectionString(
							DateTimeUtility.getDateTimeString(time, "HH:mm"),
							timeCalendar);
		} else if (time.getTime() > TimeUtility.getFirstDayOfWeekCalendar()
				.getTime().getTime()) {
			dateString = getWeekDateString(timeCalendar)
					+ " "
					+ getTimeSectionString(
							DateTimeUtility
									.getDateTimeString(time, "HH:mm"),
							timeCalendar);
		} else if (timeCalendar.get(Calendar.YEAR) == DateTimeUtility
				.convertDateToCalendar(now).get(Calendar.YEAR)) {
			dateString = DateTimeUtility.getDateTimeString(time, "MM-dd HH:mm"); // 月+日+时间
		}
		return dateString;
	}

	/**
	 * Picks the pattern from the calendar's hour, not by parsing the time text: hours 0-11 give
	 * morning, 12 gives noon, 13-17 give afternoon and 18-23 give evening, so 12:40 gives noon.
	 */
	private static String getTimeSectionString(String time, Calendar calendar) {
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		String result;
		if (hour < 12) {
			result = QYXApplication.getAppContext().getResources()
					.getString(R.string.morning);
		} else if (hour >= 12 && hour < 13) {
			result = QYXApplication.getAppContext().getResources()
					.getString(R.string.noon);
		} else if (hour >= 13 && hour < 18) {
			result = QYXApplication.getAppContext().getResources()
					.getString(R.string.afternoon);
		} else {
			result = QYXApplication.getAppContext().getResources()
					.getString(R.string.evening);
		}
		// The resource string serves as a MessageFormat pattern with the time text as argument
		// {0}, so any quotes or braces in it follow MessageFormat rules.
		return MessageFormat.format(result, time);
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, to a localized weekday name;
	 * any other value returns the empty string.
	 */
	public static String getWeekDateString(Calendar calendar) {
		String dateString = "";
		switch (calendar.get(Calendar.DAY_OF_WEEK)) {
		case 1:
			dateString = QYXApplication.getAppContext().getResources()
					.getString(R.string.Sunday);
			break;
		case 2:
			dateString = QYXApplication.getAppContext().getResources()
					.getString(R.string.Monday);
			break;
		case 3:
			dateString = QYXApplication.getAppContext().getResources()
					.getString(R.string.Tuesday);
			break;
		case 4:
			dateString = QYXApplication.getAppContext().getResources()
					.getString(R.string.Wednesday);
			break;
		case 5:
			dateString = QYXApplication.getAppContext().getResources()
					.getString(R.string.Thursday);
			break;
		case 6:
			dateString = QYXApplication.getAppContext().getResources()
					.getString(R.string.Friday);
			break;
		case 7:
			dateString = QYXApplication.getAppContext().getResources()
					.getString(R.string.Saturday);
			break;
		}
		return dateString;
	}
}
