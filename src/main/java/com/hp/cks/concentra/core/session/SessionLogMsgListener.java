package com.hp.cks.concentra.core.session;

/**
 * Implement this interface to listen in on all messages
 * written into the session log.
 */

public interface SessionLogMsgListener 
{
	/**
	 * Receives each formatted record, including queued ones flushed during init.
	 */
	public void acceptMsg (String msg);
}
