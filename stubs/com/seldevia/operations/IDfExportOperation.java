/* Stand-in for the repository client API (com.seldevia.*): writes the content of objects to files. */
package com.seldevia.operations;

import com.seldevia.fc.common.DfException;

public interface IDfExportOperation extends IDfOperation {
	void setDestinationDirectory(String dir) throws DfException;

	void enableManageApplicationSupportDocuments(boolean enable) throws DfException;

	void setIncludeDCTMAttrsInXML(boolean include) throws DfException;

	void setIncludeExternalReferences(boolean include) throws DfException;
}
