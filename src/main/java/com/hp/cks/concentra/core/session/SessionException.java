/*
 * Turns raw connection and login failure text into readable messages. The constructors that take a
 * string or an exception pass that text through ProcessMsg. ProcessMsg searches it for bracketed
 * error codes in a fixed order and returns the sentence for the first code it finds. If no code
 * matches, it wraps the raw text in a generic message. The no-argument constructor does no
 * translation.
 */
package com.hp.cks.concentra.core.session;

import com.hp.cks.concentra.utils.DmRepositoryException;

public class SessionException extends DmRepositoryException {
	
	// List of error messages which may be returned by failed login attempt
	public static final String LOGINFAIL_BROKER_UNAVAILABLE = "[DM_DOCBROKER_E_CONNECT_FAILED]";
    public static final String LOGINFAIL_DOCBASE_UNAVAILABLE = "[DM_SESSION_W_NO_CONNECTION]";
    public static final String LOGINFAIL_INVALID_USER = "[DM_USER_E_NOT_DOCUMENTUM_USER]";
    public static final String LOGINFAIL_ACCT_DISABLED = "[DM_USER_E_DOCUMENTUM_USER_INACTIVE]";
    public static final String LOGINFAIL_FAIL_AUTHENTICATE = "[DM_SESSION_E_AUTH_FAIL]";
    public static final String LOGINFAIL_INVALID_HOST_USER = "[UNKNOWN_HOST_USER]";
    public static final String LOGINFAIL_HOST_ACCT_DISABLED = "[HOST_USER_INACTIVE]";
    public static final String LOGINFAIL_USER_NOT_SURROGATE = "[USER_NOT_SURROGATE_FOR_HOST]";
    public static final String LOGINFAIL_ADMIN = "[ADMIN_SESSION_FAIL]";
    public static final String LOGINFAIL_NEEDLOGIN = "[FULL_LOGIN_NEEDED]";
    public static final String LOGINFAIL_BAD_APP_VER = "[DM_SESSION_E_ACCOUNT_DROPPED]";

	/**
	 * Default constructor
	 */
	public SessionException() {
		super();
	}
	
	/**
	 * Standard constructor for a string containing an exception message
	 */
	public SessionException(String msg) {
		// msg must not be null, because ProcessMsg calls indexOf on it directly.
		super(ProcessMsg(msg));
	}
	
	/**
	 * Constructor for a throwable exception object
	 */
	public SessionException(Exception e) {
		// Falling back to toString keeps ProcessMsg from receiving null when the exception has no
		// message. For example, a bare NullPointerException gives
		// "java.lang.NullPointerException", which ends up appended to the generic connection
		// message. e itself must not be null.
		super(ProcessMsg(e.getMessage() != null ? e.getMessage() : e.toString())); 
	}
	
	/**
	 * Processes the raw exception code into something more user
	 * friendly
	 */
	private static String ProcessMsg(String msg) 
	{
		String friendlyMsg = null;
		
    	// Only the first matching branch counts. A message containing both the docbroker code and
    	// the authentication code yields the docbroker sentence, because that code is checked
    	// first.
    	if (msg.indexOf(LOGINFAIL_BROKER_UNAVAILABLE) > -1)
    		friendlyMsg = "The docbroker is unavailable.  Please contact your System Administrator.";
    	else if (msg.indexOf(LOGINFAIL_DOCBASE_UNAVAILABLE) > -1)
    		friendlyMsg = "The docbase is unavailable.  Please contact your System Administrator.";
    	else if (msg.indexOf(LOGINFAIL_INVALID_USER) > -1)
    		friendlyMsg = "No such user exists.  Please register or contact your System Administrator.";
    	else if (msg.indexOf(LOGINFAIL_ACCT_DISABLED) > -1)
    		friendlyMsg = "User account is not associated with any Concentra Workgroup.  Please contact your Concentra lead to request access to a Workgroup.";
    	else if (msg.indexOf(LOGINFAIL_FAIL_AUTHENTICATE) > -1)
    		friendlyMsg = "Your password is incorrect.  Please try again or reset your password.";
    	else if (msg.indexOf(LOGINFAIL_INVALID_HOST_USER) > -1)
    		friendlyMsg = "The host user does not exist.  Please try again.";
    	else if (msg.indexOf(LOGINFAIL_HOST_ACCT_DISABLED) > -1)
    		friendlyMsg = "Host user account is not associated with any Concentra Workgroup.  Please contact your Concentra lead to request access to a Workgroup.";
    	else if (msg.indexOf(LOGINFAIL_USER_NOT_SURROGATE) > -1)
    		friendlyMsg = "You are not defined as a surrogate user for the specified host.  Please check with the host user.";
    	else if (msg.indexOf(LOGINFAIL_BAD_APP_VER) > -1)
    		friendlyMsg = "Wrong application version.  The Concentra library in use does not match the database.";
    	else if (msg.indexOf(LOGINFAIL_NEEDLOGIN) > -1)
    		friendlyMsg = "Full account name required.";
    	else
    		friendlyMsg = "An error occurred with your attempt to connect.  Please contact your System Administrator.  The error was: " + msg;
    	
    	if (friendlyMsg != null)
    		return friendlyMsg;
    	else
    		return msg;
		
	}

}
