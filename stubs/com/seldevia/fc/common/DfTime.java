/* Stand-in for the repository client API (com.seldevia.*): a date value; a null date has a null getDate(). */
package com.seldevia.fc.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DfTime implements IDfTime {
	private final Date date;

	public DfTime(Date date) {
		this.date = date;
	}

	/** The only pattern used is "yyyy/mm/dd hh:mi:ss" (24-hour). */
	public DfTime(String value, String pattern) {
		Date d = null;
		if (value != null && value.trim().length() > 0) {
			try {
				SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				f.setLenient(false);
				d = f.parse(value.trim());
			} catch (ParseException e) {
				d = null;
			}
		}
		this.date = d;
	}

	public Date getDate() {
		return date;
	}

	public int compareTo(IDfTime other) {
		Date o = other == null ? null : other.getDate();
		if (date == null)
			return o == null ? 0 : -1;
		if (o == null)
			return 1;
		return date.compareTo(o);
	}

	public String toString() {
		return date == null ? "nulldate" : new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
	}
}
