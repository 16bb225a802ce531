/* Stand-in for the repository client API (com.seldevia.*): a file to import. */
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfImportNode extends IDfOperationNode {
	void setNewObjectName(String name) throws DfException;

	void setDocbaseObjectType(String type) throws DfException;

	void setVersionLabels(String labels) throws DfException;

	void setFormat(String format) throws DfException;

	String getFilePath() throws DfException;

	IDfId getObjectId() throws DfException;

	IDfId getNewObjectId() throws DfException;

	IDfSysObject getNewObject() throws DfException;
}
