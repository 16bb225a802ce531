/* Stand-in for the repository client API (com.seldevia.*): an object to export. */
package com.seldevia.operations;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfExportNode extends IDfOperationNode {
	void setFilePath(String path) throws DfException;

	String getFilePath() throws DfException;

	IDfId getObjectId() throws DfException;
}
