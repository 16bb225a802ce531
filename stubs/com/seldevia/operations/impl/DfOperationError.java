/* Stand-in for the repository client API (com.seldevia.*): an error reported by an operation. */
package com.seldevia.operations.impl;

import com.seldevia.fc.common.DfException;
import com.seldevia.operations.IDfOperation;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.operations.IDfOperationNode;

public class DfOperationError implements IDfOperationError {
	private final int code;
	private final String message;
	private final DfException exception;

	/**
	 * Operation and node are dropped; the library's errors also return both.
	 */
	public DfOperationError(IDfOperation operation, IDfOperationNode node, int code, String message, DfException exception) {
		this.code = code;
		this.message = message;
		this.exception = exception;
	}

	public int getErrorCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public DfException getException() {
		return exception;
	}
}
