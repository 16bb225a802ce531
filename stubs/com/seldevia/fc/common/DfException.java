/* Stand-in for the repository client API (com.seldevia.*): a repository error. */
package com.seldevia.fc.common;

public class DfException extends Exception {
	public DfException(String message) {
		super(message);
	}

	public DfException(int code, String message) {
		super(message);
	}

	public DfException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
