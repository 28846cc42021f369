/*
 * Copies a date-time and a search time type into Intent extras as boxed Integers under fixed
 * upper-case keys, so a receiving screen can read them back by those keys.
 */
package jp.draralor.kikaku.jorudanstyle.common.intent;

import android.content.Intent;

import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;

public class JDSIntentUtil {
	/**
	 * Does nothing if either argument is null; HOUR comes from the 24-hour field, so 2 p.m. is
	 * stored as 14.
	 */
	public static void setCalendarInteger(Intent intent, Calendar cal) {
		if( (intent == null) || (cal == null) ) {
			return;
		}
		int year  = cal.get(Calendar.YEAR);		// 2014, 2015
		int month = cal.get(Calendar.MONTH) + 1;// 0-11 > 1-12
		int day   = cal.get(Calendar.DAY_OF_MONTH);
		int hour  = cal.get(Calendar.HOUR_OF_DAY);
		int min   = cal.get(Calendar.MINUTE);
		intent.putExtra("YEAR",  new Integer(year));
		intent.putExtra("MONTH", new Integer(month));
		intent.putExtra("DAY",   new Integer(day));
		intent.putExtra("HOUR",  new Integer(hour));
		intent.putExtra("MIN",   new Integer(min));
	}

	public static void setTimeTypeInteger(Intent intent, TimeType timeType) {
		if( intent == null ) {
			return;
		}
		// Codes the type as 0 unless it is ARRIVING (1), FIRST (2) or LAST (3); any other value,
		// null included, stays 0.
		Integer time_type = new Integer(0);
		if( timeType == TimeType.ARRIVING ) {
			time_type = new Integer(1);
		}
		if( timeType == TimeType.FIRST ) {
			time_type = new Integer(2);
		}
		if( timeType == TimeType.LAST ) {
			time_type = new Integer(3);
		}
		intent.putExtra("TIME_TYPE", time_type);
	}
}
