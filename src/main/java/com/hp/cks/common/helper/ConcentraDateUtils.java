package com.hp.cks.common.helper;

import java.util.Date;
import java.util.TimeZone;

public class ConcentraDateUtils {

	/******************************************************
	 * Description : get the time difference between two specified timezones
	 * @param : TimeZone tz1, tz2
	 * @return : long time difference between specified timezones in milliseconds
	 ******************************************************/
	public static long getTimezoneDifferenceInMillies(TimeZone tz1,
			TimeZone tz2) {
		// The zone with the larger raw offset goes first. With equal raw offsets tz2 goes first,
		// and daylight saving can still make the result negative.
		if (tz1.getRawOffset() > tz2.getRawOffset()) {
			return getTimeZoneDifferenceInMillies(tz1, tz2);
		}
		return getTimeZoneDifferenceInMillies(tz2, tz1);
	}

	/******************************************************
	 * Description : get the time difference between two specified timezones
	 * @param : TimeZone tzLarge, tzSmall
	 * @return : long time difference between specified timezones in milliseconds
	 ******************************************************/
	private static long getTimeZoneDifferenceInMillies(TimeZone tzLarge,
			TimeZone tzSmall) {
		int largeOffset = tzLarge.getRawOffset();
		// Uses the current instant, so the result shifts across daylight saving changes. For
		// example, raw +1h plus 1h of saving counts as +2h.
		if (tzLarge.inDaylightTime(new Date())) {
			largeOffset += tzLarge.getDSTSavings();
		}

		int smallOffset = tzSmall.getRawOffset();
		if (tzSmall.inDaylightTime(new Date())) {
			smallOffset += tzSmall.getDSTSavings();
		}

		return largeOffset - smallOffset;
	}
}
