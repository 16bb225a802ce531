package com.hp.cks.concentra.ui.search;

/**
 * A search request that cannot be turned into a search query (e.g. a date that cannot be parsed).
 */
public class ConcentraSearchException extends Exception {
	/**
	 * Only the message is kept. The cause of a parse failure is not attached.
	 */
	public ConcentraSearchException(String msg) {
		super(msg);
	}
}
