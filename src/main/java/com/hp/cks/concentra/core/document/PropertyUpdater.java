package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfTime;
import com.hp.cks.concentra.utils.DateOps;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Updates the properties of a persistent object: a value is set only when it differs
 * from the current one, and each change is recorded as
 * "<label> updated from <old> to <new>" in the event log text of the updater.
 * The entries are followed by the suffix (". " by default).
 */
public class PropertyUpdater
{
	/**
	 * Logged for a null or empty string, a null date or an empty array.
	 */
	private static final String NOT_SPECIFIED = "not specified";

	private IDfPersistentObject object = null;
	private StringBuffer eventLog = new StringBuffer();
	private String suffix = ". ";
	private boolean suffixAfterLast = true;

	/** Repository date precision: changes below the second are no change. */
	private final DateFormat DFCNiceDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	public PropertyUpdater(IDfPersistentObject object)
	{
		this.object = object;
	}

	/**
	 * Sets what ends each event log entry.
	 * @param suffix put after each entry
	 * @param suffixAfterLast false to put it only between two entries, not after the last one
	 */
	public void setSuffix(String suffix, boolean suffixAfterLast)
	{
		this.suffix = (suffix == null) ? "" : suffix;
		this.suffixAfterLast = suffixAfterLast;
	}

	/**
	 * @return the changes recorded so far ("" if none)
	 */
	public String getEventLog()
	{
		String log = eventLog.toString();
		// Only one trailing suffix is cut. For example, with "; " the log "A updated from x to y;
		// " becomes "A updated from x to y".
		if (!suffixAfterLast && log.endsWith(suffix))
		{
			log = log.substring(0, log.length() - suffix.length());
		}
		return log;
	}

	/**
	 * Replaces the changes recorded so far, e.g. "" to forget them.
	 */
	public void setEventLog(String s)
	{
		// A null argument clears the log.
		eventLog = new StringBuffer((s == null) ? "" : s);
	}

	public void updateProperty(String attrName, String label, String value) throws DfException
	{
		String currentVal = object.getString(attrName);
		if (!StringOps.compareStrings(currentVal, value))
		{
			// A null value is stored as "", and the log shows it as "not specified".
			object.setString(attrName, (value == null) ? "" : value);
			log(label, display(currentVal), display(value));
		}
	}

	public void updateProperty(String attrName, String label, int value) throws DfException
	{
		int currentVal = object.getInt(attrName);
		if (currentVal != value)
		{
			object.setInt(attrName, value);
			log(label, String.valueOf(currentVal), String.valueOf(value));
		}
	}

	public void updateProperty(String attrName, String label, double value) throws DfException
	{
		double currentVal = object.getDouble(attrName);
		// Double.compare, unlike ==, treats NaN as equal to NaN and 0.0 as different from -0.0.
		if (Double.compare(currentVal, value) != 0)
		{
			object.setDouble(attrName, value);
			log(label, String.valueOf(currentVal), String.valueOf(value));
		}
	}

	public void updateProperty(String attrName, String label, boolean value) throws DfException
	{
		boolean currentVal = object.getBoolean(attrName);
		if (currentVal != value)
		{
			object.setBoolean(attrName, value);
			log(label, String.valueOf(currentVal), String.valueOf(value));
		}
	}

	public void updateProperty(String attrName, String label, Date value) throws DfException
	{
		IDfTime currentTime = object.getTime(attrName);
		Date currentVal = (currentTime == null) ? null : currentTime.getDate();
		// Both dates are compared as text to the second. For example, 10:00:00.100 and
		// 10:00:00.900 both give "10:00:00", so nothing is written.
		String currentStr = (currentVal == null) ? "" : DFCNiceDate.format(currentVal);
		String newStr = (value == null) ? "" : DFCNiceDate.format(value);
		if (!currentStr.equals(newStr))
		{
			// The new time is built from newStr, the same second-precision text, so the stored
			// value matches what was compared.
			object.setTime(attrName, (value == null) ? null : new DfTime(newStr, "yyyy/mm/dd hh:mi:ss"));
			log(label, (currentVal == null) ? NOT_SPECIFIED : DateOps.getStandardUIDate(currentVal),
					(value == null) ? NOT_SPECIFIED : DateOps.getStandardUIDate(value));
		}
	}

	public void updateProperty(String attrName, String label, String[] values) throws DfException
	{
		String[] currentVal = DocbaseUtils.getAllRepeatingStrings(object, attrName);
		if (!StringOps.compareArraysOrdered(currentVal, values))
		{
			DocbaseUtils.setRepeatingString(object, attrName, values);
			String from = (currentVal.length > 0) ? StringOps.stringArrayToString(currentVal, ", ") : NOT_SPECIFIED;
			// A null or empty array is logged as "not specified".
			String to = (values != null && values.length > 0) ? StringOps.stringArrayToString(values, ", ") : NOT_SPECIFIED;
			log(label, from, to);
		}
	}

	private String display(String value)
	{
		return (value == null || value.length() == 0) ? NOT_SPECIFIED : value;
	}

	private void log(String label, String from, String to)
	{
		// Every entry ends with the suffix, so getEventLog can strip the last one when
		// suffixAfterLast is false.
		eventLog.append(label).append(" updated from ").append(from).append(" to ").append(to).append(suffix);
	}
}
