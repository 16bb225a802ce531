/* Stand-in for the repository client API (com.seldevia.*): a content operation over nodes. */
package com.seldevia.operations;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public interface IDfOperation {
	IDfOperationNode add(Object item) throws DfException;

	IDfList getNodes() throws DfException;

	boolean execute() throws DfException;

	boolean abort() throws DfException;

	void logError(IDfOperationError error) throws DfException;

	IDfList getErrors() throws DfException;

	void enablePopulateWithReferences(boolean enable) throws DfException;

	void disableRegistryUpdates(boolean disable) throws DfException;
}
