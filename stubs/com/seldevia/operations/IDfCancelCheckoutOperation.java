/* Stand-in for the repository client API (com.seldevia.*): releases locks. */
package com.seldevia.operations;

import com.seldevia.fc.common.DfException;

public interface IDfCancelCheckoutOperation extends IDfOperation {
	void setKeepLocalFile(boolean keep) throws DfException;
}
