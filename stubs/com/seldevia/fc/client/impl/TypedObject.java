/* Stand-in for the repository client API (com.seldevia.*): the typed getters that query rows and stored objects share. */
package com.seldevia.fc.client.impl;

import java.util.List;

import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

public abstract class TypedObject implements IDfTypedObject {
	/** All values of an attribute: one for a single attribute, the list for a repeating one. */
	protected abstract List<Object> values(String attr) throws DfException;

	protected Object first(String attr) throws DfException {
		List<Object> l = values(attr);
		return l.isEmpty() ? null : l.get(0);
	}

	protected Object at(String attr, int index) throws DfException {
		List<Object> l = values(attr);
		return index >= 0 && index < l.size() ? l.get(index) : null;
	}

	public String getString(String attr) throws DfException {
		return Values.toStr(first(attr));
	}

	public int getInt(String attr) throws DfException {
		return Values.toInt(first(attr));
	}

	public boolean getBoolean(String attr) throws DfException {
		return Values.toBool(first(attr));
	}

	public double getDouble(String attr) throws DfException {
		return Values.toDouble(first(attr));
	}

	public IDfTime getTime(String attr) throws DfException {
		return Values.toTime(first(attr));
	}

	public IDfId getId(String attr) throws DfException {
		return Values.toId(first(attr));
	}

	public String getRepeatingString(String attr, int index) throws DfException {
		return Values.toStr(at(attr, index));
	}

	public int getValueCount(String attr) throws DfException {
		return values(attr).size();
	}

	public String getAllRepeatingStrings(String attr, String separator) throws DfException {
		StringBuffer sb = new StringBuffer();
		List<Object> l = values(attr);
		for (int i = 0; i < l.size(); i++) {
			if (i > 0)
				sb.append(separator == null ? "," : separator);
			sb.append(Values.toStr(l.get(i)));
		}
		return sb.toString();
	}
}
