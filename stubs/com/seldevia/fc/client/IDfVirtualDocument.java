/* Stand-in for the repository client API (com.seldevia.*): a virtual document (a root and its resolved components). */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfVirtualDocument {
	Object getRootNode() throws DfException;

	int getUniqueObjectIdCount() throws DfException;

	IDfId getUniqueObjectId(int index) throws DfException;
}
