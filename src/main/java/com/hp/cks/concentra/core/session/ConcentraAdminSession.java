package com.hp.cks.concentra.core.session;

import com.seldevia.fc.client.IDfSession;

/**
 * <p>Unlike other ConcentraSessions, when released, Admin sessions
 * are disconnected rather than returned to the pool.
 *
 * @see com.hp.cks.concentra.core.session.ConcentraSession
 */
public class ConcentraAdminSession extends ConcentraSession {
	ConcentraAdminSession(String user, String surrogateUser, String tz, boolean rememberProperties, IDfSession sess) throws Exception {
		super (user, surrogateUser, tz, rememberProperties, sess);

		SessionLog.log("Created admin session on behalf of " + getLoginUserName(), 2, this, this.getClass().getName());
	}

	/**
	 * Releases the session.
	 *
	 * <p>Unlike the superclass, this class disconnects the session rather than returning it to the pool.
	 */
	public boolean release() {
		// delegates to superclass to do its normal cleanup
		boolean val = super.release();

		// The superclass release has already unlocked the session. Disconnecting afterwards means
		// an admin session is never reused once released. A disconnect failure is only logged, so
		// the unlock result is still returned.
		try {
			// disconnect
			if (super.isConnected()) {
				super.disconnect();
				SessionLog.log("Disconnected admin session", 2, null, this.getClass().getName());
			}	
		} catch (Exception e) {
			SessionLog.log("Error while attempting to disconnect admin session " + e.toString(), 2, null, this.getClass().getName());
			e.printStackTrace();
		}
		return val;
	}	
}
