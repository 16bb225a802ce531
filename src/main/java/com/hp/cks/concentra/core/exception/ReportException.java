package com.hp.cks.concentra.core.exception;

/**
 * Checked exception, so callers must catch or declare it; it carries only a message.
 */
public class ReportException extends Exception {

	/**
	 * Creates a new instance of ReportException
	 */
	public ReportException() {
	}

	/***
	 * ReportException - This constructor accepts a string representing an
	 * application specific exception message.
	 * 
	 * @param exceptionMsg
	 *            Application specific exception message.
	 */
	public ReportException(String exceptionMsg) {
		super(exceptionMsg);
	}
}
