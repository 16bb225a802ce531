/* Stand-in for the repository client API (com.seldevia.*): an object id (16 hex characters; all zeros is the null id). */
package com.seldevia.fc.common;

public class DfId implements IDfId {
	public static final String NULL = "0000000000000000";
	private final String id;

	public DfId(String id) {
		this.id = id == null || id.length() == 0 ? NULL : id;
	}

	public String getId() {
		return id;
	}

	public boolean isNull() {
		return NULL.equals(id);
	}

	public boolean isObjectId() {
		return isObjectId(id);
	}

	public static boolean isObjectId(String s) {
		return s != null && s.matches("[0-9a-fA-F]{16}") && !NULL.equals(s);
	}

	public String toString() {
		return id;
	}

	public boolean equals(Object o) {
		return o instanceof IDfId && id.equals(((IDfId) o).getId());
	}

	public int hashCode() {
		return id.hashCode();
	}
}
