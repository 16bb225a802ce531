package com.hp.cks.common.charset;

/**
 * Expected order: Init with an observer, DoIt for each buffer, then Done.
 */
public interface nsICharsetDetector {
	/*
	 * Initialize the charset detector
	 */
	public void Init(nsICharsetDetectionObserver aObserver);

	/*
	 * Detect the charset of given buffer
	 */
	public boolean DoIt(byte[] aBuf, int aLen, boolean oDontFeedMe);

	/*
	 * Call when no more data available
	 */
	public void Done();
}
