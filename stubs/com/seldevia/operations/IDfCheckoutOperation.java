/* Stand-in for the repository client API (com.seldevia.*): locks objects and writes their content to files. */
package com.seldevia.operations;

import com.seldevia.fc.common.DfException;

public interface IDfCheckoutOperation extends IDfOperation {
	void setDestinationDirectory(String dir) throws DfException;

	void enableManageApplicationSupportDocuments(boolean enable) throws DfException;
}
