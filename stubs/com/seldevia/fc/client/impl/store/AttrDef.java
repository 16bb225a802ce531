/* Stand-in for the repository client API (com.seldevia.*): one attribute of a repository type. */
package com.seldevia.fc.client.impl.store;

public final class AttrDef {
	public final String name;
	public final int dataType;
	public final boolean repeating;
	public final String ownerType;

	public AttrDef(String name, int dataType, boolean repeating, String ownerType) {
		this.name = name.toLowerCase();
		this.dataType = dataType;
		this.repeating = repeating;
		this.ownerType = ownerType == null ? null : ownerType.toLowerCase();
	}
}
