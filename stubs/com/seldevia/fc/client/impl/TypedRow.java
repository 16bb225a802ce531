/* Stand-in for the repository client API (com.seldevia.*): one row of named values (a query row or a config object). */
package com.seldevia.fc.client.impl;

import java.util.ArrayList;
import java.util.List;

import com.seldevia.fc.common.DfAttr;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;

public class TypedRow extends TypedObject {
	protected List<String> names = new ArrayList<String>();
	protected List<Integer> types = new ArrayList<Integer>();
	protected List<Boolean> repeating = new ArrayList<Boolean>();
	protected List<List<Object>> values = new ArrayList<List<Object>>();

	public TypedRow() {
	}

	public TypedRow(List<String> names, List<Integer> types, List<Boolean> repeating, List<List<Object>> values) {
		this.names = names;
		this.types = types;
		this.repeating = repeating;
		this.values = values;
	}

	/** Adds a single-valued column (used for config objects). */
	public void put(String name, int type, Object value) {
		List<Object> l = new ArrayList<Object>();
		l.add(value);
		names.add(name);
		types.add(Integer.valueOf(type));
		repeating.add(Boolean.FALSE);
		values.add(l);
	}

	protected List<Object> values(String attr) throws DfException {
		int i = names.indexOf(attr.toLowerCase());
		if (i < 0)
			throw new DfException("DM_API_E_BADATTRNAME: attribute " + attr + " is not in the row " + names);
		List<Object> l = values == null || values.size() <= i ? null : values.get(i);
		return l == null ? new ArrayList<Object>() : l;
	}

	public int getAttrCount() throws DfException {
		return names.size();
	}

	public IDfAttr getAttr(int index) throws DfException {
		return new DfAttr(names.get(index), types.get(index).intValue(), repeating.get(index).booleanValue());
	}

	public IDfId getObjectId() throws DfException {
		return names.contains("r_object_id") ? getId("r_object_id") : Values.toId(null);
	}
}
