/* Stand-in for the repository client API (com.seldevia.*): a list of values. */
package com.seldevia.fc.common;

import java.util.ArrayList;
import java.util.List;

public class DfList implements IDfList {
	private final List<Object> items = new ArrayList<Object>();

	public int getCount() {
		return items.size();
	}

	public Object get(int index) {
		return items.get(index);
	}

	public void append(Object o) {
		items.add(o);
	}
}
