/* Stand-in for the repository client API (com.seldevia.*): an error reported by an operation. */
package com.seldevia.operations;

import com.seldevia.fc.common.DfException;

public interface IDfOperationError {
	int getErrorCode();

	String getMessage();

	DfException getException();
}
