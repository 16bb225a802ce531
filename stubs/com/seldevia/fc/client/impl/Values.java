/* Stand-in for the repository client API (com.seldevia.*): conversions between stored values and the typed getters. */
package com.seldevia.fc.client.impl;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.seldevia.fc.client.IDfValue;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

public final class Values {
	public static String toStr(Object v) {
		if (v == null)
			return "";
		if (v instanceof Boolean)
			return ((Boolean) v).booleanValue() ? "1" : "0";
		if (v instanceof Double) {
			double d = ((Double) v).doubleValue();
			return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d);
		}
		if (v instanceof Date)
			return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format((Date) v);
		return v.toString();
	}

	public static int toInt(Object v) {
		return (int) toDouble(v);
	}

	public static double toDouble(Object v) {
		if (v == null)
			return 0;
		if (v instanceof Number)
			return ((Number) v).doubleValue();
		if (v instanceof Boolean)
			return ((Boolean) v).booleanValue() ? 1 : 0;
		try {
			return Double.parseDouble(v.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean toBool(Object v) {
		if (v == null)
			return false;
		if (v instanceof Boolean)
			return ((Boolean) v).booleanValue();
		if (v instanceof Number)
			return ((Number) v).doubleValue() != 0;
		String s = v.toString().trim();
		return s.equals("1") || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("t");
	}

	public static IDfTime toTime(Object v) {
		if (v instanceof Date)
			return new DfTime((Date) v);
		if (v instanceof String && ((String) v).length() > 0) {
			IDfTime t = new DfTime((String) v, "yyyy/mm/dd hh:mi:ss");
			// the client's short date form mm/dd/yyyy is read too
			if (t.getDate() == null)
				try { return new DfTime(new SimpleDateFormat("MM/dd/yyyy").parse((String) v)); } catch (java.text.ParseException e) { }
			return t;
		}
		return new DfTime((Date) null);
	}

	public static IDfId toId(Object v) {
		return new DfId(v == null ? null : v.toString());
	}

	/** Converts a value given by a caller to the stored Java type of an attribute. */
	public static Object coerce(Object v, int dataType) {
		switch (dataType) {
		case 0: return Boolean.valueOf(toBool(v));
		case 1: return Integer.valueOf(toInt(v));
		case 3: return v == null || v.toString().length() == 0 ? DfId.NULL : v.toString();
		case 4:
			if (v instanceof IDfTime)
				return ((IDfTime) v).getDate();
			if (v instanceof Date || v == null)
				return v;
			return toTime(v).getDate();
		case 5: return Double.valueOf(toDouble(v));
		default: return v == null ? "" : toStr(v);
		}
	}

	public static IDfValue value(final Object v) {
		return new IDfValue() {
			public String asString() {
				return toStr(v);
			}
		};
	}
}
