/* Stand-in for the repository client API (com.seldevia.*): an object to check out. */
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfCheckoutNode extends IDfOperationNode {
	void setFilePath(String path) throws DfException;

	String getFilePath() throws DfException;

	IDfId getObjectId() throws DfException;

	IDfSysObject getObject() throws DfException;
}
