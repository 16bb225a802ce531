/* Stand-in for the repository client API (com.seldevia.*): checks in objects in place from files. */
package com.seldevia.operations;

import com.seldevia.fc.common.DfException;

public interface IDfCheckinOperation extends IDfOperation {
	void setKeepLocalFile(boolean keep) throws DfException;

	void setCheckinVersion(int version) throws DfException;
}
