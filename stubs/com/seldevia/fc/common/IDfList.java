/* Stand-in for the repository client API (com.seldevia.*): a list of values. */
package com.seldevia.fc.common;

public interface IDfList {
	int getCount();

	Object get(int index);
}
