package com.hp.cks.concentra.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * String, String[] and Vector helpers used all over Concentra.
 * A null String counts as "" and a null array or Vector as an empty one, as the
 * repository reads an unset value as "".
 */
public class StringOps {

	/** Separator put between the ids by getNiceID: the ids go inside IN('...'). */
	private static final String NICE_ID_SEPARATOR = "','";

	/**
	 * Compares two strings, a null string being equal to "".
	 * @return true if both hold the same value
	 */
	public static boolean compareStrings(String s1, String s2) {
		// Example: compareStrings(null, "") is true, and compareStrings(null, "a") is false.
		return nvl(s1).equals(nvl(s2));
	}

	/**
	 * Compares two lists of values in any order (each value must be in both lists
	 * as many times). A null list is equal to an empty one.
	 * @return true if both hold the same values
	 */
	public static boolean compareArray(String[] a1, String[] a2) {
		// normalize copies the arrays, so the sorts below never reorder the caller's arrays.
		String[] s1 = normalize(a1);
		String[] s2 = normalize(a2);
		if (s1.length != s2.length) {
			return false;
		}
		// Sorting both ignores order but keeps duplicate counts: {a,a,b} and {a,b,b} are not
		// equal.
		Arrays.sort(s1);
		Arrays.sort(s2);
		return Arrays.equals(s1, s2);
	}

	/**
	 * Compares two lists of values in their order. A null list is equal to an empty one.
	 * @return true if both hold the same values at the same places
	 */
	public static boolean compareArraysOrdered(String[] a1, String[] a2) {
		return Arrays.equals(normalize(a1), normalize(a2));
	}

	/**
	 * @return true if the value is one of the array (null array: false)
	 */
	public static boolean inArray(String[] array, String value) {
		if (array == null) {
			return false;
		}
		for (int i = 0; i < array.length; i++) {
			// Through compareStrings, a null entry matches a null or "" value.
			if (compareStrings(array[i], value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true if the value is one of the array, case ignored (null array: false)
	 */
	public static boolean inArrayIgnoreCase(String[] array, String value) {
		if (array == null) {
			return false;
		}
		for (int i = 0; i < array.length; i++) {
			if (nvl(array[i]).equalsIgnoreCase(nvl(value))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true if one value of the array starts with the prefix (null array: false)
	 */
	public static boolean prefixInArray(String[] array, String prefix) {
		if (array == null) {
			return false;
		}
		for (int i = 0; i < array.length; i++) {
			// Null entries never match. A null or "" prefix matches any non-null entry.
			if (array[i] != null && array[i].startsWith(nvl(prefix))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param all the Vector to look in
	 * @param part the values to look for
	 * @return true if every value of part is in all (an empty part is always in)
	 */
	public static boolean inVector(Vector all, Vector part) {
		// A null or empty part is in any Vector, even a null all.
		if (part == null) {
			return true;
		}
		for (int i = 0; i < part.size(); i++) {
			// contains uses equals, so the null-as-"" rule does not apply here.
			if (all == null || !all.contains(part.elementAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return a new array: the values of the array followed by the value
	 */
	public static String[] appendToArray(String[] array, String value) {
		// A null array gives a one-element array holding the value.
		String[] source = (array == null) ? new String[0] : array;
		String[] result = new String[source.length + 1];
		System.arraycopy(source, 0, result, 0, source.length);
		result[source.length] = value;
		return result;
	}

	/**
	 * @return a new array: the values of the array without any occurrence of the value
	 */
	public static String[] removeFromArray(String[] array, String value) {
		if (array == null) {
			return new String[0];
		}
		Vector kept = new Vector();
		for (int i = 0; i < array.length; i++) {
			// Removing "" also removes null entries, and removing null also removes "" entries.
			if (!compareStrings(array[i], value)) {
				kept.addElement(array[i]);
			}
		}
		return vectorToStringArray(kept);
	}

	/**
	 * Joins the values of an array.
	 * @param array the values (null: "")
	 * @param separator put between two values
	 * @return the values joined by the separator
	 */
	public static String stringArrayToString(String[] array, String separator) {
		StringBuffer sb = new StringBuffer();
		if (array == null) {
			return "";
		}
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			// A null entry is joined as "", so separators keep their places: {a,null,b} with ","
			// gives "a,,b".
			sb.append(nvl(array[i]));
		}
		return sb.toString();
	}

	/**
	 * @return a Vector holding the values of the array in their order (null: empty)
	 */
	public static Vector stringArrayToVector(String[] array) {
		Vector v = new Vector();
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				v.addElement(array[i]);
			}
		}
		return v;
	}

	/**
	 * @return an array holding the values of the Vector in their order (null: empty)
	 */
	public static String[] vectorToStringArray(Vector v) {
		if (v == null) {
			return new String[0];
		}
		String[] result = new String[v.size()];
		for (int i = 0; i < v.size(); i++) {
			Object o = v.elementAt(i);
			// Elements that are not Strings are stored by their toString(); a null element stays
			// null.
			result[i] = (o == null) ? null : o.toString();
		}
		return result;
	}

	/**
	 * Splits a string into a Vector.
	 * @param s the string (null: empty Vector)
	 * @param separator the separator characters
	 * @return the non-empty parts in their order
	 */
	public static Vector stringToVector(String s, String separator) {
		return stringArrayToVector(parseString(s, separator));
	}

	/**
	 * Splits a string into an array.
	 * @param s the string (null or "": empty array)
	 * @param separator the separator characters
	 * @return the non-empty parts in their order
	 */
	public static String[] parseString(String s, String separator) {
		if (s == null) {
			return new String[0];
		}
		// Every character of separator is a delimiter and empty parts are dropped: "a,,b" with ","
		// gives {a,b}, and "" gives an empty array.
		StringTokenizer st = new StringTokenizer(s, separator);
		// countTokens runs before any token is read, so the array size is exact.
		String[] result = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens()) {
			result[i++] = st.nextToken();
		}
		return result;
	}

	/**
	 * @return the index of the first occurrence of toFind in s, -1 if not found
	 */
	public static int findString(String s, String toFind) {
		if (s == null || toFind == null) {
			return -1;
		}
		return s.indexOf(toFind);
	}

	/**
	 * Formats a content size given in bytes for display, e.g. "512 bytes", "1.5 KB", "2.3 MB".
	 */
	public static String formatContentSize(double size) {
		DecimalFormat df = new DecimalFormat("#,##0.#");
		// Sizes below 1024 show no decimal. Example: 1023 gives "1,023 bytes" and 1536 gives "1.5
		// KB". Separators follow the default locale.
		if (size < 1024) {
			return new DecimalFormat("#,##0").format(size) + " bytes";
		}
		if (size < 1024 * 1024) {
			return df.format(size / 1024) + " KB";
		}
		// 1024 * 1024 * 1024 = 1073741824 still fits in an int. One more factor of 1024 would
		// overflow int arithmetic.
		if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024 * 1024)) + " MB";
		}
		return df.format(size / (1024 * 1024 * 1024)) + " GB";
	}

	/**
	 * Replaces every occurrence of a string.
	 * @param s the string to change (null: null)
	 * @param from the string to replace ("" or null: nothing is replaced)
	 * @param to the replacement (null: "")
	 * @return the changed string
	 */
	public static String replace(String s, String from, String to) {
		// An empty from must be excluded, because indexOf("") always finds a match and the loop
		// below would never end.
		if (s == null || from == null || from.length() == 0) {
			return s;
		}
		String with = nvl(to);
		StringBuffer sb = new StringBuffer();
		int start = 0;
		int found = s.indexOf(from, start);
		while (found != -1) {
			sb.append(s.substring(start, found)).append(with);
			// The search resumes after the replaced text in s, so the inserted text is never
			// searched again: replace("aa", "a", "aa") gives "aaaa".
			start = found + from.length();
			found = s.indexOf(from, start);
		}
		sb.append(s.substring(start));
		return sb.toString();
	}

	/**
	 * Replaces every occurrence of a sequence of characters (e.g. the characters
	 * of a multi-byte sequence) by the replacement.
	 */
	public static String replaceSeq(String s, String sequence, String replacement) {
		return replace(s, sequence, replacement);
	}

	/**
	 * @return the string without its single quotes
	 */
	public static String removeSingleQuotes(String s) {
		return replace(s, "'", "");
	}

	/**
	 * Makes a list of ids for a DQL IN('...') clause: the ids joined by ','
	 * @param ids the ids
	 * @return e.g. id1','id2','id3
	 */
	public static String getNiceID(Vector ids) {
		// Only the inner separators are written; the caller supplies the outer quotes. Example:
		// {x, y} gives x','y, and an empty Vector gives "".
		return stringArrayToString(vectorToStringArray(ids), NICE_ID_SEPARATOR);
	}

	/**
	 * Makes a list of ids for a DQL IN('...') clause from a comma separated list.
	 * @param ids the ids separated by commas
	 * @return e.g. id1','id2','id3
	 */
	public static String getNiceID(String ids) {
		// Empty parts are dropped by the tokenizer: "a,,b" gives a','b.
		Vector v = stringToVector(ids, ",");
		for (int i = 0; i < v.size(); i++) {
			// Spaces around each id are removed: " a , b" gives a','b.
			v.setElementAt(((String) v.elementAt(i)).trim(), i);
		}
		return getNiceID(v);
	}

	/**
	 * @return true if the string holds a letter (e.g. a symbolic version label,
	 *         not an implicit one like 1.0)
	 */
	public static boolean isAlpha(String s) {
		if (s == null) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			// Letters of any script count, but digits and dots do not. So "1.0" gives false and
			// "CURRENT" gives true.
			if (Character.isLetter(s.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true if the string has the form name@domain.tld
	 */
	public static boolean isValidEmail(String email) {
		if (email == null) {
			return false;
		}
		// matches() tests the whole string, not just a part of it.
		return CksConstants.EMAIL_PATTERN.matcher(email).matches();
	}

	/**
	 * @return the stack trace of the throwable as printed by printStackTrace
	 */
	public static String getStackTrace(Throwable t) {
		if (t == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// printStackTrace also writes the chain of causes.
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/**
	 * Null counts as "". Every comparison in this class relies on this rule.
	 */
	private static String nvl(String s) {
		return (s == null) ? "" : s;
	}

	/** a copy of the array, null values as "" (null array: empty) */
	private static String[] normalize(String[] array) {
		if (array == null) {
			return new String[0];
		}
		String[] copy = new String[array.length];
		for (int i = 0; i < array.length; i++) {
			copy[i] = nvl(array[i]);
		}
		return copy;
	}
}
