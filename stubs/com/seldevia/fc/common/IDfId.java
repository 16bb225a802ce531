/* Stand-in for the repository client API (com.seldevia.*): an object id. */
package com.seldevia.fc.common;

public interface IDfId {
	String getId();

	boolean isNull();

	boolean isObjectId();
}
