/* Stand-in for the repository client API (com.seldevia.*): an attribute description. */
package com.seldevia.fc.common;

public class DfAttr implements IDfAttr {
	private final String name;
	private final int dataType;
	private final boolean repeating;

	public DfAttr(String name, int dataType, boolean repeating) {
		this.name = name;
		this.dataType = dataType;
		this.repeating = repeating;
	}

	public String getName() {
		return name;
	}

	public boolean isRepeating() {
		return repeating;
	}

	public int getDataType() {
		return dataType;
	}
}
