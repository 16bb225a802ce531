package com.hp.cks.concentra.ui.session;

import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Gives the Concentra session of the user of a web request.
 * <br/>
 * At login the web layer keeps in the HTTP session what is needed to get the
 * repository session again on each request (see ConcentraSessionManager.getConcentraSessionByID):
 * <ul>
 * <li>"sessionId": the repository session id (ConcentraSession.getSessionId())</li>
 * <li>"docbase": the docbase name</li>
 * <li>"username", "password": the login of the user</li>
 * <li>"timezone": the user's time zone</li>
 * <li>"rememberProperties": Boolean (or "true"/"false")</li>
 * <li>"surrogate": the surrogate user name, if any</li>
 * </ul>
 */
public class SessionManagerBean {

	private static final String SESSION_ID = "sessionId";
	private static final String DOCBASE = "docbase";
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String TIMEZONE = "timezone";
	private static final String REMEMBER_PROPERTIES = "rememberProperties";
	private static final String SURROGATE = "surrogate";

	private HttpServletRequest request;

	public SessionManagerBean(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * @return the Concentra session of the logged in user (to be released by the caller)
	 * @throws DmRepositoryException if the user is not logged in or the session cannot be had
	 */
	public ConcentraSession getConcentraSession() throws DmRepositoryException {
		// getSession(false) never creates a session for a visitor without one. A null request
		// counts as not logged in.
		HttpSession httpSession = (request == null) ? null : request.getSession(false);
		// The username attribute is the login marker. Without it no lookup is tried, even if
		// sessionId is set.
		if (httpSession == null || httpSession.getAttribute(USERNAME) == null) {
			throw new DmRepositoryException("No Concentra session: the user is not logged in.");
		}
		Object remember = httpSession.getAttribute(REMEMBER_PROPERTIES);
		// Takes a Boolean or its text. A missing attribute becomes the text "null", which reads as
		// false.
		boolean rememberProperties = (remember instanceof Boolean) ? ((Boolean) remember).booleanValue()
				: Boolean.valueOf(String.valueOf(remember)).booleanValue();
		ConcentraSession session;
		try {
			// Each attribute is cast to String. One of another type throws ClassCastException,
			// which the catch below turns into a DmRepositoryException.
			session = ConcentraSessionManager.getConcentraSessionByID(
					(String) httpSession.getAttribute(SESSION_ID),
					(String) httpSession.getAttribute(DOCBASE),
					(String) httpSession.getAttribute(USERNAME),
					(String) httpSession.getAttribute(PASSWORD),
					(String) httpSession.getAttribute(TIMEZONE),
					rememberProperties,
					(String) httpSession.getAttribute(SURROGATE));
		} catch (Exception e) {
			// Any failure, checked or unchecked, ends here. Only the cause's message is kept in
			// the new exception, not its stack trace.
			throw new DmRepositoryException(SessionLog.log("Failed to get the Concentra session of "
					+ httpSession.getAttribute(USERNAME) + ": " + e.getMessage(), -2, null, "SessionManagerBean"));
		}
		// A null result means the stored session can no longer be had. It is logged and thrown
		// like a failure.
		if (session == null) {
			throw new DmRepositoryException(SessionLog.log("The Concentra session of " + httpSession.getAttribute(USERNAME)
					+ " is no longer available.", -2, null, "SessionManagerBean"));
		}
		return session;
	}
}
