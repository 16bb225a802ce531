/* Stand-in for the repository client API (com.seldevia.*): a query result, read fully when the query runs. */
package com.seldevia.fc.client.impl;

import java.util.ArrayList;
import java.util.List;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.impl.dql.DqlResult;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public class DfCollection extends TypedRow implements IDfCollection {
	private static final int DF_CLOSED_STATE = 2;

	private final DqlResult result;
	private int pos = -1;
	private int state = DF_READY_STATE;

	public DfCollection(DqlResult result) {
		super(result.names, result.types, result.repeating, null);
		this.result = result;
	}

	protected List<Object> values(String attr) throws DfException {
		String a = attr.toLowerCase();
		if (a.equals("_count")) {
			List<Object> l = new ArrayList<Object>();
			l.add(Integer.valueOf(names.size()));
			return l;
		}
		if (a.equals("_names"))
			return new ArrayList<Object>(names);
		if (values == null) {
			if (names.indexOf(a) < 0)
				return super.values(attr);
			return new ArrayList<Object>();
		}
		return super.values(attr);
	}

	public boolean next() throws DfException {
		if (state == DF_CLOSED_STATE || pos + 1 >= result.rows.size()) {
			values = null;
			pos = result.rows.size();
			return false;
		}
		pos++;
		values = result.rows.get(pos);
		return true;
	}

	public void close() throws DfException {
		state = DF_CLOSED_STATE;
	}

	public int getState() {
		return state;
	}

	public IDfTypedObject getTypedObject() throws DfException {
		List<List<Object>> copy = new ArrayList<List<Object>>();
		if (values != null)
			for (List<Object> v : values)
				copy.add(new ArrayList<Object>(v));
		return new TypedRow(names, types, repeating, copy);
	}

	public IDfId getObjectId() throws DfException {
		return names.contains("r_object_id") && values != null ? getId("r_object_id") : Values.toId(null);
	}

}
