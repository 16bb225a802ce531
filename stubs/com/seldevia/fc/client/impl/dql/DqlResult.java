/* Stand-in for the repository client API (com.seldevia.*): the result of one DQL statement, read fully at execute. */
package com.seldevia.fc.client.impl.dql;

import java.util.ArrayList;
import java.util.List;

public final class DqlResult {
	public final List<String> names = new ArrayList<String>();
	public final List<Integer> types = new ArrayList<Integer>();
	public final List<Boolean> repeating = new ArrayList<Boolean>();
	public final List<List<List<Object>>> rows = new ArrayList<List<List<Object>>>();

	void addColumn(String name, int type, boolean rep) {
		names.add(name);
		types.add(Integer.valueOf(type));
		repeating.add(Boolean.valueOf(rep));
	}

	static DqlResult single(String name, int type, Object value) {
		DqlResult r = new DqlResult();
		r.addColumn(name, type, false);
		r.addRow(value);
		return r;
	}

	/** adds a row of single values, one per column */
	void addRow(Object... values) {
		List<List<Object>> row = new ArrayList<List<Object>>();
		for (int i = 0; i < values.length; i++) {
			List<Object> v = new ArrayList<Object>();
			v.add(values[i]);
			row.add(v);
		}
		rows.add(row);
	}
}
