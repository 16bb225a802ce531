package com.hp.cks.common.charset;

/**
 * Receives the charset name once a detector decides on one.
 */
public interface nsICharsetDetectionObserver {
	/*
	 * The method to be invoked when the charset/language is detected
	 */
	public void Notify(String charset);
}
