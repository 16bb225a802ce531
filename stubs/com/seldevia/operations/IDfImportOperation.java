/* Stand-in for the repository client API (com.seldevia.*): imports files as new objects. */
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;

public interface IDfImportOperation extends IDfOperation {
	void setSession(IDfSession session) throws DfException;

	void setKeepLocalFile(boolean keep) throws DfException;

	IDfImportNode add(String filePath) throws DfException;
}
