/* Stand-in for the repository client API (com.seldevia.*): the rows of a query result. */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfCollection extends IDfTypedObject {
	int DF_READY_STATE = 1;

	boolean next() throws DfException;

	void close() throws DfException;

	int getState();

	IDfTypedObject getTypedObject() throws DfException;
}
