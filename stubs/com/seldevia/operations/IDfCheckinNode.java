/* Stand-in for the repository client API (com.seldevia.*): an object to check in. */
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfCheckinNode extends IDfOperationNode {
	void setFilePath(String path) throws DfException;

	void setFormat(String format) throws DfException;

	String getFilePath() throws DfException;

	IDfSysObject getObject() throws DfException;

	IDfId getObjectId() throws DfException;

	IDfId getNewObjectId() throws DfException;
}
