package com.hp.cks.concentra.core.session;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.IDfLoginInfo;
import com.hp.cks.concentra.core.property.PropertiesLoader;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;

/**
 * <p>This class provides methods for managing sessions.
 *
 * <p>Sessions must be obtained with the login() methods, or getJobRunnerSession() for
 * scheduled jobs, and released with the ConcentraSession.release() method.
 *
 */
public class ConcentraSessionManager {
	// Tag prefix passed as user argument on docbase login.
	private static final String CHECK_PASSWD_TAG = "CTRA_";

	private static final String DMCL_CONN_POOLING_ATTR = "connect_pooling_enabled";

	/**
	 * Filled on the first getIsPoolingEnabled call. Concurrent first calls may each read the
	 * client config, and they store the same value.
	 */
	private static Boolean isPoolingEnabled = null;

	/**
	 * Logs onto a docbase. In the event that this function returns a session, the calling function
	 * must release it with the release() function.
	 *
	 * <p>Except in the cases of special sessions, this is the only way to obtain a session and it must
	 * be released with the ConcentraSession.release() method.
	 *
	 * <p>This function performs a double validation. First, the user provided credentials are checked against
	 * the XDMS table and if these login details pass, then they are checked against the Documentum user
	 * table. The Documentum login and the XDMS login credentials don't need to match (by design).
	 *
	 * @return the new session
	 * @throws SessionException
	 */
	public static ConcentraSession login(String docbase, String username, String password) throws SessionException {
		return login(docbase, username, password, null);
	}

	/**
	 * Logs onto a docbase. In the event that this function returns a session, the calling function
	 * must release it with the release() function.
	 *
	 * <p>Except in the cases of special sessions, this is the only way to obtain a session and it must
	 * be released with the ConcentraSession.release() method.
	 *
	 * <p>If a second user login is present, AND the hostUsername argument is present, then the account
	 * password/timezone/remember_properties settings will use those of the hostUsername argument rather than
	 * separate values provided for the user. This facility exists in order for a host account username/password
	 * combination to apply to two or more users implicitly (as their surrogate). Please note that this value
	 * is only to suplement this usage of surrogate sessions.
	 *
	 * <p>This function performs a double validation. First, the user provided credentials are checked against
	 * the XDMS table and if these login details pass, then they are checked against the Documentum user
	 * table. The Documentum login and the XDMS login credentials don't need to match (by design).
	 *
	 * @return the new session
	 * @throws SessionException
	 */
	public static ConcentraSession login(String docbase, String username, String password, String hostUsername) throws SessionException {
		// make it null if its blank
		if (hostUsername != null && hostUsername.length() <= 0) {
			// An empty host name counts as no host name, so the login is not a surrogate login.
			hostUsername = null;
		}

		// result objects
		ConcentraSession userSess = null;
		ConcentraAdminSession adminSess = null;
		IDfCollection userDetails = null;
		IDfCollection resultSet = null;
		IDfCollection hostUserDetails = null;

		try {
			String loginUsername = null;
			String loginPassword = null;
			String loginSurrogate = null;
			String timezone = null;
			boolean rememberProperties = false;

			boolean surrogateLogin = (hostUsername != null);

			// Every validation query runs under this admin session. The finally block releases it,
			// and so disconnects it, on success and failure alike.
			adminSess = ConcentraSessionManager.getAdminSession();
			// get the login details and validate them
			userDetails = DocbaseUtils.executeQuery(adminSess, getUserValidationQry(username, true), -1, "User validation qry");

			// Only the first matching row is read.
			if (!userDetails.next()) {
				// user not documentum user
				throw new Exception("[DM_USER_E_NOT_DOCUMENTUM_USER]");
			} else {
				// passed initial validation, get details
				if (surrogateLogin) {
					// In a surrogate login the validated user is recorded as the surrogate, and
					// the host becomes the login user.
					loginSurrogate = userDetails.getString("username");
				}
				// The inactive state "1" is checked before the password, so an inactive account
				// reports inactivity even when the password is wrong. The password match is exact
				// and case-sensitive.
				loginPassword = userDetails.getString("password");

				// do password validation
				if (userDetails.getString("state").equals("1")) {
					// inactive user
					throw new Exception("[DM_USER_E_DOCUMENTUM_USER_INACTIVE]");
				} else if (!loginPassword.equals(password)) {
		        	throw new Exception("[DM_SESSION_E_AUTH_FAIL]");
				}
				// END OF NORMAL USER PASSWORD VALIDATION
			}

			// at this point an error would be thrown if this were not a valid user
			if (surrogateLogin) {
				// get the host user details and validate them
				hostUserDetails = DocbaseUtils.executeQuery(adminSess, getUserValidationQry(hostUsername, true), -1, "Host user validation qry");
				if (hostUserDetails != null) {
					if (!hostUserDetails.next()) {
						// user not documentum user
						throw new Exception("[UNKNOWN_HOST_USER]");
					} else {
						// passed initial validation, get details
						loginUsername = hostUserDetails.getString("username");
						// From here on, the session opens with the host's credentials and
						// settings. The caller's password was checked above and is not used again.
						loginPassword = hostUserDetails.getString("password");
						timezone = hostUserDetails.getString("timezone");
						rememberProperties = hostUserDetails.getBoolean("remember_properties");
						
						String sg1=null;
						
						String dql; IDfCollection col = null;
						String surrogate_value =  null;
						
						// Lists every surrogate id registered for the host. The login is allowed
						// only if one of them equals the requested username exactly.
						dql = "select u.user_name, n.surrogate_id  from c_user u , user_surrogate_rel n where u.user_name = n.userid and u.user_name = '"
							+ escapeDql(loginUsername) + "'";

						col=DocbaseUtils.executeQuery(adminSess, dql, 1, "Feching information about surrogate User");

						// check whether the user is registered as surrogate of the host
						while(col.next()){
							surrogate_value = col.getString("surrogate_id");

							if (username.equals(surrogate_value))
								sg1 = surrogate_value;
						}

						// check host user state
						if (hostUserDetails.getString("state").equals("1")) {
							// inactive user
							throw new Exception("[HOST_USER_INACTIVE]");
						} else if (!username.equals(sg1)) {
							// The host state is checked before the surrogate relation, so an
							// inactive host reports inactivity even for a registered surrogate.
							// When no id matched, sg1 stays null and this check throws.
							throw new Exception("[USER_NOT_SURROGATE_FOR_HOST]");
						}
					}
				}
			} else {
				// not an impersonation session
				loginUsername = username;
				// Not a surrogate login: the caller's own credentials open the session. Timezone
				// and the remember flag are filled in once the session exists.
				loginPassword = password;
			}

			// END OF HOST USER PASSWORD VALIDATION

			// at this point we have a valid login so actually create the session
			// using the provided login/password

			IDfSession docbaseSess = createDocbaseSession(loginUsername, loginPassword, docbase);
			// The constructor locks the new handle. A lock timeout throws and is wrapped in a
			// SessionException.
			userSess = new ConcentraSession(loginUsername, loginSurrogate, timezone, rememberProperties, docbaseSess);

			if (!surrogateLogin) {
				// Runs under the user's own session and without the c_user_info join, so no
				// password column is read.
				resultSet = DocbaseUtils.executeQuery(userSess, getUserValidationQry(loginUsername, false), -1, "User details qry");
				if (!resultSet.next()) {
					SessionLog.log("Failed to do next ?  " + userSess.getMessage(0), -2, null, "SessionManagerBean");
					throw new Exception("[DM_USER_E_NOT_DOCUMENTUM_USER]");
				} else {
					timezone = resultSet.getString("timezone");
					rememberProperties = resultSet.getBoolean("remember_properties");
					// set timezone to what actually exists in the docbase rather than the login value
					userSess.timezone = timezone;
					// Replaces the null timezone and false flag passed to the constructor with the
					// values stored for the user.
					userSess.rememberProperties = rememberProperties;
				}
			}

		    SessionLog.log("Logged in " + userSess.getLoginUserName() + (hostUsername != null ? " on behalf of " + userSess.getSurrogateUserName() : ""), 1, userSess, "SessionManagerBean");

		} catch (Exception e) {
			// Every failure, including the bracketed codes thrown above, reaches the caller as a
			// SessionException.
			SessionLog.log("Exception occurred in " + e.getMessage() + " " + StringOps.getStackTrace(e), -2, null, "SessionManagerBean");
			throw new SessionException(e);
		} finally {
			// close the result set
			DocbaseUtils.closeCollection(resultSet);
			DocbaseUtils.closeCollection(hostUserDetails);
			DocbaseUtils.closeCollection(userDetails);
			try {
				// release admin session
				if (adminSess != null) {
					// Releasing an admin session disconnects it, so no admin handle outlives the
					// login call.
					adminSess.release();
				}
			} catch (Exception e) {
				SessionLog.log("Error during finally clause of login: " + e.toString(), -2, null, "ConcentraSessionManager");
			}
		}

		// Normal completion always yields a session; every failure throws instead.
		return userSess;
	}


	/**
	 * Generates the query used to validate users logging in.
	 *
	 * @return the user validation using an admin session
	 */
	private static String getUserValidationQry(String username, boolean wantSurrogateInfo) {
		// For username O'Neil with surrogate info, the query ends "where u.user_name = 'O''Neil'
		// and i.user_name = u.user_name".
		StringBuffer qry = new StringBuffer(256);
		qry.append("select u.user_name as \"username\", u.user_state as \"state\", u.timezone as \"timezone\", u.remember_properties as \"remember_properties\" ");
		if (wantSurrogateInfo) {
			qry.append(", i.password as \"password\" ");
		}
		qry.append("from c_user u ");
		if (wantSurrogateInfo) {
			qry.append(", dm_dbo.c_user_info i ");
		}
		qry.append("where u.user_name = \'" + escapeDql(username) + "\' ");
		if (wantSurrogateInfo) {
			qry.append("and i.user_name = u.user_name ");
		}

		return qry.toString();
	}

	// doubles single quotes so the value can be embedded in a DQL string literal
	private static String escapeDql(String value) {
		return (value == null) ? null : value.replace("'", "''");
	}

	/**
	 * This function needs to be called in finally clauses when a session has been acquired as there
	 * is no way to catch unreleased sessions through the EJB framework (a session bean cannot be tied
	 * to a remote DFC object).
	 *
	 * <p>Note that if there is a failure to disconnect the session, the session object is still nulled.
	 *
	 */
	public static void logout(ConcentraSession session) {
		// Calls disconnectSession directly and does not unlock the session as release() does.
		if (session != null && session.isConnected()) {
			SessionLog.log("Logging out " + session.getLoginUserName(), 1, session, "ConcentraSessionManager");
			SessionLog.log("session.isConnected() " + session.isConnected(), 1, session, "ConcentraSessionManager");
			if (session.isConnected()) {
				SessionLog.log("Disconnect using call method server exec "  , 1, session, "ConcentraSessionManager");
				session.disconnectSession();
			}

		}
		session = null;
	}

	/**
	 * NEVER use this function, it is strictly for the use of internal XDMS functionality.
	 *
	 * @return an admin concentra session
	 * @throws SessionException (ADMIN_SESSION_FAIL)
	 */
	public static ConcentraAdminSession getAdminSession() throws SessionException {
		return getAdminSession(null);
	}

	/**
	 * NEVER use this function (with the exception of the most unique of situations), it is strictly for the use of internal XDMS functionality.
	 *
	 * <p>The user session is used on purpose in order to retrieve details from the creator user, for
	 * example if the username/timezone/rememberProperties information should match the user rather than some default value.
	 *
	 * <p>The main situation where this is required is for any call to the lower level library objects that require a source username
	 * or a creation session which should be from the same user as the one creating the new object. NEVER
	 * call this function if the user session does not match that of the actively creating user. ALWAYS call
	 * ConcentraSession.release() for sessions retrieved with this function.
	 *
	 * @param userSess the session from a user; if null, the admin login and default timezone are used
	 *
	 * @return an admin session with appropriate user settings
	 * @throws SessionException (ADMIN_SESSION_FAIL)
	 */
	public static ConcentraAdminSession getAdminSession(ConcentraSession userSess) throws SessionException {
		ConcentraAdminSession session = null;
		try {
			// get the connection criteria
			String docbase = PropertiesLoader.getProperty("XDMS_DOCBASE");
			String adminLogin = PropertiesLoader.getProperty("ADMIN_LOGIN");
			String adminPwd = PropertiesLoader.getProperty("ADMIN_PASSWORD");

			// All three properties must be non-empty. Any failure in this block reaches the caller
			// only as ADMIN_SESSION_FAIL, with the cause in the log.
			if (adminLogin.equals("") || adminPwd.equals("") || docbase.equals("")) {
				// throw error if a documentum property is missing
				throw new Exception("Connection criteria not available for admin session - check the constant.properties file");
			}
			// create the new session
			IDfSession docbaseSess = createDocbaseSession (adminLogin, adminPwd, docbase);

			if (docbaseSess == null) {
				throw new Exception("No admin session created - check for correct values in the constant.properties file.");
			}

			// The wrapper carries the user's names and settings, while the docbase handle still
			// belongs to the admin login.
			if (userSess != null) {
				// create a new session from the user's details
				session = new ConcentraAdminSession(userSess.getLoginUserName(), userSess.getSurrogateUserName(), userSess.getTimezone(), userSess.getRememberProperties(), docbaseSess);
			} else {
				// Without a user session, the login name is the one the docbase reports for the
				// admin handle.
				session = new ConcentraAdminSession(docbaseSess.getLoginUserName(), null, PropertiesLoader.getProperty("TIMEZONE_DEFAULT"), false, docbaseSess);
			}
		} catch (Exception e) {
			SessionLog.log("Exception occurred in getAdminSession : " + e.getMessage() + " " + StringOps.getStackTrace(e), -2, null, "SessionManagerBean");
			throw new SessionException("[ADMIN_SESSION_FAIL]");
		}
		return session;
	}
	
	/**
	 * Gets a session to run jobs as the xdms user.
	 * 
	 * @param userSess the session whose user details are copied; may be null
	 * @param canUseTrustedLogin whether to log in without a password
	 * 
	 * @return Docbase session for the xdms user
	 * @throws SessionException (ADMIN_SESSION_FAIL)
	 */
	public static ConcentraSession getJobRunnerSession(ConcentraSession userSess, boolean canUseTrustedLogin) throws SessionException {
		SessionLog.log("getJobRunnerSession, creating and returning the xdms job runner session", 2, userSess, "ConcentraSessionManager");
		ConcentraSession session = null;
		try {
			// get the connection criteria
			String docbase = PropertiesLoader.getProperty("XDMS_DOCBASE");
			String userName = "xdms";
			String password = "";
			// Trusted mode sends an empty password; otherwise the admin password is sent for the
			// xdms user.
			if (!canUseTrustedLogin) {
				SessionLog.log("ERROR ARG: Someone is getting an xdms session without using trusted mode. Call the DEV team this should never be the case on production!!!", -2, null, "SessionManagerBean");
				password = PropertiesLoader.getProperty("ADMIN_PASSWORD");
			}

			// create the new session
			IDfSession docbaseSess = createDocbaseSession (userName, password, docbase);
			// create a new session from the user's details
			if (userSess != null) {
				// Wrapped as an admin session, so release() disconnects the job runner handle
				// instead of returning it to the pool.
				session = new ConcentraAdminSession(userSess.getLoginUserName(), userSess.getSurrogateUserName(), userSess.getTimezone(), userSess.getRememberProperties(), docbaseSess);
			} else {
				session = new ConcentraAdminSession(docbaseSess.getLoginUserName(), null, PropertiesLoader.getProperty("TIMEZONE_DEFAULT"), false, docbaseSess);
			}

		} catch (Exception e) {
			SessionLog.log("Exception occurred in getAdminSession : " + e.getMessage() + " " + StringOps.getStackTrace(e), -2, null, "SessionManagerBean");
			throw new SessionException("[ADMIN_SESSION_FAIL]");
		}
		return session;
	}
	
	private static IDfSession createDocbaseSession(String username, String password, String docbase) throws Exception {
		IDfSession session = null;

		SessionLog.log("Attempting docbase connection for user " + username, 2, null, "ConcentraSessionManager");
		IDfLoginInfo li = new DfLoginInfo();
		li.setUser(username);
		li.setPassword(password);
		// Every docbase login carries this same tag in user argument 1, including admin and job
		// runner logins.
		li.setUserArg1(CHECK_PASSWD_TAG + "v13.5");
		
		IDfClient client = DfClient.getLocalClient();
		session = client.newSession (docbase, li);
		return session;
	}

	public static ConcentraSession getConcentraSessionByID(String id, String docbase, String username, String password, String timezone, boolean rememberProperties, String surrogate) throws Exception {
		IDfSession docbaseSess = null;
		IDfClient client = DfClient.getLocalClient();

		// With pooling, the id is ignored and a new session is opened from the credentials.
		// Without pooling, the existing session is looked up by id, and null is returned if it is
		// not found.
		if (ConcentraSessionManager.getIsPoolingEnabled()) {
			docbaseSess = createDocbaseSession (username, password, docbase);
		} else {
			docbaseSess = client.findSession(id);

		}
		if ( docbaseSess != null) {
			// The constructor also locks the handle, and a lock timeout throws out of this method.
			return new ConcentraSession(username, surrogate, timezone, rememberProperties, docbaseSess);
		} else {
			return null;
		}
	}


	/********** START POOLING TRACKING **********/

	/**
	 * Indicates whether the DMCL connection pooling is specified as being on.  Note that this function will
	 * only accurately return the current state if DFC/DMCL configuration rules regarding stateless applications
	 * have been followed correctly.
	 *
	 * <p>The value is read from the client config only once -- on the first
	 * call to this function.
	 *
	 * @return Whether the DMCL connection pooling is on.
	 */
	public static boolean getIsPoolingEnabled() throws DfException {
		if (isPoolingEnabled == null) {
			IDfClient client = DfClient.getLocalClient();
			IDfTypedObject config = client.getClientConfig();

			// Read once for the life of the class; later changes to the client config are not
			// seen.
			isPoolingEnabled = new Boolean(config.getBoolean(DMCL_CONN_POOLING_ATTR));
			SessionLog.log("Connection pooling is " + (isPoolingEnabled.booleanValue() ? "on" : "off"), 2, null, "ConcentraSessionManager");
		}
		return isPoolingEnabled;
	}

	/**
	 * This function dumps helpful debugging information about sessions.
	 */
	public static String dumpAllSessionInfo(ConcentraSession session) throws Exception {
		StringBuffer info = new StringBuffer(2048);
		// DM_SESSION dump
		IDfTypedObject dmclConfig = null;
		IDfTypedObject serverConfig = null;

		if (ConcentraSessionManager.getIsPoolingEnabled()) {
			info.append("Connection Pooling is enabled" + "\n");
			info.append("\nDMCL Parameters:\n");
			// get DMCL config
			dmclConfig = session.getClientConfig();
			info.append("connect_recycle_interval = ");
			info.append(dmclConfig.getString("connect_recycle_interval"));
			info.append("\n");
			int maxSessCount = dmclConfig.getInt("max_session_count");
			info.append("max_session_count = ");
			info.append(maxSessCount);
			info.append("\n");
			// calc how many handles are cached
			info.append("Cacheable login tickets: ");
			// Counts ten tickets per session slot: a max_session_count of 5 gives 50.
			info.append(maxSessCount * 10);
			info.append("\n");

			info.append("\nServer Parameters:\n");
			serverConfig = session.getServerConfig();
			info.append("login_ticket_timeout = ");
			info.append(serverConfig.getString("login_ticket_timeout"));
			info.append("\n");
			int concSessions = serverConfig.getInt("concurrent_sessions");
			info.append("concurrent_sessions = ");
			info.append(concSessions);
			info.append("\n");
			// calc how many handles are cached for this instance of the server
			info.append("Cacheable login tickets: ");
			// The same factor per server: 100 concurrent_sessions give 1000.
			info.append(concSessions * 10);
			info.append("\n");

			info.append("\n");

			// DMCL connection pool dump
			String s = session.apiGet("dumpconnectpool", null);
			info.append(s);
			info.append("\n");
		} else {
			info.append("Connection Pooling is disabled" + "\n");
		}

	    // get session info
	    info.append("\n");
		// Headers are taken from the _count and _names attributes before the first next(). Each
		// row is then printed in that column order, tab separated.
		IDfCollection sessions = DocbaseUtils.executeQuery(session, "execute SHOW_SESSIONS", 0, "get session info");

	    if (sessions != null) {
	    	int attribCount = sessions.getInt("_count");
	    	String[] attribs = new String[attribCount];

	    	// dump column headers
	    	for (int i = 0; i < attribCount; i++) {
	    	  	info.append((attribs[i] = sessions.getRepeatingString("_names", i)) + "\t");
	    	}
	    	info.append("\n");

	    	// dump session values
	    	while (sessions.next()) {
	    		for (int i = 0; i < attribCount; i++) {
	    	        info.append(sessions.getString(attribs[i]) + "\t");
	    	    }
	    	    info.append("\n");
	    	}

	    	sessions.close();
	    	info.append("\n");
	    }

	    return info.toString();
	}


}
