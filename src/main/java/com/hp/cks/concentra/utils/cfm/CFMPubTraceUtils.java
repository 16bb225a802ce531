package com.hp.cks.concentra.utils.cfm;

import com.hp.cks.concentra.core.property.PropertiesLoader;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers shared by the publishing trace classes.
 */
public class CFMPubTraceUtils {

	/** Format of the dates in the metadata XML of the publishing systems (xs:dateTime without zone) */
	public static final String JAVA_DATE_XML = "yyyy-MM-dd'T'HH:mm:ss";
	public static final DateFormat JAVA_DATE_FORMAT_XML = new SimpleDateFormat(JAVA_DATE_XML) {
		// shared by the traces of all threads: one format or parse at a time
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			return super.format(date, toAppendTo, pos);
		}

		public synchronized Date parse(String text, ParsePosition pos) {
			return super.parse(text, pos);
		}
	};

	/**
	 * Reads an application property (constant.properties).
	 * @param key the property name
	 * @return the value, trimmed; null if not set or empty
	 */
	public static String getPropertyValue(String key) {
		String value = PropertiesLoader.getProperty(key);
		if (value == null) {
			return null;
		}
		value = value.trim();
		return (value.length() == 0) ? null : value;
	}

	/**
	 * Converts a timestamp given as text (milliseconds since 1970-01-01 UTC) to a Date.
	 * @param timestamp the milliseconds as text
	 * @param offset milliseconds added to the timestamp (e.g. 3600000L * hours for a time zone shift)
	 * @return the date, null if the timestamp is null or not a number
	 */
	public static Date convertTimestampToDate(String timestamp, long offset) {
		if (timestamp == null) {
			return null;
		}
		try {
			return new Date(Long.parseLong(timestamp.trim()) + offset);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Converts a timestamp (milliseconds since 1970-01-01 UTC) to a Date.
	 * @param timestamp the milliseconds
	 * @param offset milliseconds added to the timestamp
	 * @return the date
	 */
	public static Date convertTimestampToDate(long timestamp, int offset) {
		return new Date(timestamp + offset);
	}
}
