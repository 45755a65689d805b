/*
 * Date helpers that build calendars for yesterday's start and this week's Monday, and convert
 * server second counts to Date. They also compare two minute-precision strings and format
 * Unix-second strings, all in the default locale and time zone.
 */
package com.pelvalor.android.utilities;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtility {
	
	/**
	 * Seconds subtracted from a server time before it is treated as seconds since the Unix epoch.
	 */
	public static final long timeDifference = 2208988800L;
	
	public static Calendar getYesterdayCalendar(){
		Calendar calendar = Calendar.getInstance();
		// Steps back one day first, then zeroes the hour, minute and second. Milliseconds are left
		// unchanged.
		calendar.add(Calendar.DATE, -1);
		calendar.set(Calendar.HOUR_OF_DAY,0);
		calendar.set(Calendar.MINUTE,0);
		calendar.set(Calendar.SECOND,0);
		return calendar;	
	}
	public static Calendar getFirstDayOfWeekCalendar(){
		Calendar calendar = Calendar.getInstance();
		int d = 0;
        // Calendar numbers Sunday 1 and Monday 2, so Sunday moves back six days and any other day
        // moves back to Monday. For example, Wednesday (4) gives 2 - 4 = -2.
        if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
            d = -6;
        }else{
            d = 2-calendar.get(Calendar.DAY_OF_WEEK);
        }
        calendar.add(Calendar.DATE, d);  
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
		return calendar;
	}
	
    public  static Date covertServerSecondToDate(long second) {
    	second = second-timeDifference;
		// Example: timeDifference + 60 becomes 60, which is 60000 ms after the epoch.
		Date date = new Date(second*1000);
		return date;
	}
    
  
    
    public static int compare_date(String endtime,String start_time) {
		int result=0;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
        Date dt1 = null;
        Date dt2 = null;
        try {
            dt1 = df.parse(endtime);
            dt2 = df.parse(start_time);
            if (dt1.getTime() > dt2.getTime()) {
            	result=1;
            }            
            else if (dt1.getTime() < dt2.getTime()) {
            	result = -1;
            }     
            else{
            	result=0;
            }
        } catch (ParseException exception) {
            // A string that does not match yyyy-MM-dd HH:mm leaves result at 0, the same value as
            // for equal times.
            exception.printStackTrace();
        }
		return result;
	}

	public static String timeStampToDate(String time_stamp) { 
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault()); 
        // The string must be whole seconds, since Long.parseLong throws NumberFormatException on
        // anything else.
        String sd = sdf.format(new Date(Long.parseLong(time_stamp) * 1000l));  
        return sd; 
    }
	
	public static String timeStampToMonth(String time_stamp) { 
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd",Locale.getDefault()); 
        String sd = sdf.format(new Date(Long.parseLong(time_stamp) * 1000l));  
        return sd; 
    }
    
	public static String timeStampToSecond(String time_stamp) { 
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",Locale.getDefault()); 
        String sd = sdf.format(new Date(Long.parseLong(time_stamp) * 1000l));  
        return sd; 
    } 

}
