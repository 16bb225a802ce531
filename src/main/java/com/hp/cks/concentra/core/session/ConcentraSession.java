package com.hp.cks.concentra.core.session;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.hp.cks.concentra.core.property.PropertiesLoader;
import com.hp.cks.concentra.utils.StringOps;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * The session class wraps an IDfSession and adds the lifecycle handling required
 * by XDMS along with various other information for tracking and logging.
 *
 * <p>Always acquire sessions with login()/getJobRunnerSession() and always release your session with
 * release(). Never use the session returned by getDctmSession() directly.
 *
 * @see com.hp.cks.concentra.core.session.ConcentraSessionManager
 */
public class ConcentraSession {
	/** default session lock timeout, in ms. */
	private static final int DEF_LOCK_TIME = 10000;

	// login details
	protected String username = null;
	/**
	 * Null unless the session acts on behalf of another user; isSurrogateUserSession tests only
	 * this field.
	 */
	protected String surrogateUsername = null;
	// user settings
	protected String timezone = null;
	protected boolean rememberProperties = false;

	/**
	 * Locked by the constructor for the life of this wrapper; release() unlocks it.
	 */
	private IDfSession dctmSession = null;

	/**
	 * Internal use only. Use login()/getJobRunnerSession().
	 *
	 * @see ConcentraSessionManager
	 */
	ConcentraSession() {
	}

	/**
	 * Internal use only. Use login()/getJobRunnerSession().
	 *
	 * @see ConcentraSessionManager
	 */
	ConcentraSession(String user, String surrogate, String tz, boolean rememberProp, IDfSession sess) throws Exception {
		username = user;
		surrogateUsername = surrogate;
		timezone = tz;
		rememberProperties = rememberProp;
		dctmSession = sess;

		// lock session
		String timeoutProp = PropertiesLoader.getProperty("SESSION_LOCK_TIMEOUT");
		// A non-numeric SESSION_LOCK_TIMEOUT makes Integer.valueOf throw out of the constructor.
		// Only an absent property falls back to DEF_LOCK_TIME.
		Integer timeout = (timeoutProp == null) ? null : Integer.valueOf(timeoutProp);
		if (timeout == null) {
			timeout = new Integer(DEF_LOCK_TIME);
		}

		// If the lock is not granted within the timeout, the constructor throws and no wrapper is
		// returned.
		if (!dctmSession.lock(timeout)) {
			throw new Exception("Unable to lock session for thread " + Thread.currentThread().getName() + " in speciifed time (" + timeout.toString() + "ms)");
		}
	}

	/**
	 * Gets the name of the user whose password was used to log
	 * in. Note that in impersonation situations this name is different
	 * to that of the session owner.
	 *
	 * @return the login username
	 */
	public String getLoginUserName() {
		return username;
	}

	/**
	 * Gets the name of the user being impersonated by this session.
	 *
	 * @return the impersonated username; null if this is not an impersonator session
	 */
	public String getSurrogateUserName() {
		return surrogateUsername;
	}

	/**
	 * Gets the user timezone.
	 *
	 * @return the timezone
	 */
	public String getTimezone() {
		return timezone;
	}

	/**
	 * Gets remember properties flag state.
	 *
	 * @return whether properties changes should be remembered
	 */
	public boolean getRememberProperties() {
		return rememberProperties;
	}

	/**
	 * Checks if this is an impersonator session.
	 *
	 * @return whether this is an impersonator session
	 */
	public boolean isSurrogateUserSession() {
		return (surrogateUsername == null) ? false : true;
	}

	/**
	 * Releases the session.
	 *
	 * @return the result of unlocking the session
	 */
	public boolean release() {
		// Only the unlock result is returned. If unlock throws, the error is logged and false is
		// returned. A disconnect failure after a successful unlock does not change the result.
		boolean val = false;
		SessionLog.log("Releasing session for " + username + " surrogate:" + surrogateUsername + ".",
                       2, this, this.getClass().getName());
        try {
        	// unlock session
        	val = dctmSession.unlock();
			// disconnect the session when pooling is enabled
        	if (ConcentraSessionManager.getIsPoolingEnabled())
        		disconnectSession();
		} catch (Exception e) {
			SessionLog.log("Error while attempting to disconnect session " + e.toString(), 2, null, this.getClass().getName());
		}
		return val;
	}

	/**
	 * Static version of instance method.
	 */
	public static boolean release(ConcentraSession session) {
		if (session != null)
			return session.release();
		else
			return false;
	}

	/**
	 * Checks if the session is connected.
	 *
	 * @return whether the session is connected
	 */
	public boolean isConnected() {
		// A wrapper built with the no-argument constructor has no handle and reports not
		// connected.
		if (dctmSession == null) return false;
		return dctmSession.isConnected();
	}

	///// IDfSession delegate methods /////

	public IDfTypedObject getSessionConfig() throws DfException {
		return dctmSession.getSessionConfig();
	}

	public IDfPersistentObject getObject(IDfId objectId) throws DfException  {
		return dctmSession.getObject(objectId);
	}

	public IDfPersistentObject newObject(String typeName) throws DfException  {
		return dctmSession.newObject(typeName);
	}

	public void disconnect() throws DfException {
		// Does nothing on an empty or already disconnected wrapper.
		if (dctmSession != null && dctmSession.isConnected())
			disconnectSession();
	}

	public String apiGet(String cmd, String args) throws DfException {
		return dctmSession.apiGet(cmd, args);
	}

	public IDfTypedObject getServerConfig() throws DfException {
		return dctmSession.getServerConfig();
	}

	public IDfTypedObject getClientConfig() throws DfException {
		return dctmSession.getClientConfig();
	}

	public void abortTrans() throws DfException {
		dctmSession.abortTrans();
	}

	public void beginTrans() throws DfException {
		dctmSession.beginTrans();
	}

	public void commitTrans() throws DfException {
		dctmSession.commitTrans();
	}

	public String getMessage (int severityLevel) throws DfException {
		return dctmSession.getMessage (severityLevel);
	}

	public String getDocbaseOwnerName() throws DfException {
		return dctmSession.getDocbaseOwnerName();
	}

	public IDfId getIdByQualification(String qualification) throws DfException {
		return dctmSession.getIdByQualification(qualification);
	}

	public IDfPersistentObject getObjectByQualification(String qualification) throws DfException {
		return dctmSession.getObjectByQualification(qualification);
	}

	public IDfUser getUser(String userName) throws DfException {
		return dctmSession.getUser(userName);
	}

	public IDfGroup getGroup(String groupName) throws DfException {
		return dctmSession.getGroup(groupName);
	}

	public void flush(String flushType, String cacheKey) throws DfException {
		dctmSession.flush(flushType, cacheKey);
	}

	public void flushCache (boolean discardChanged) throws DfException {
		dctmSession.flushCache(discardChanged);
	}

	public IDfACL getACL(String aclDomain, String aclName) throws DfException {
		return dctmSession.getACL(aclDomain, aclName);
	}

	public String getSessionId() throws DfException {
		return dctmSession.getSessionId();
	}

	public String getDMCLSessionId() throws DfException {
		return dctmSession.getDMCLSessionId();
	}

	public String getDocbaseName() throws DfException {
		return dctmSession.getDocbaseName();
	}

	public IDfCollection executeQuery(String queryString, int queryType) throws DfException {
		// Runs directly on the wrapped handle; the caller owns the returned collection and closes
		// it.
		IDfQuery q = new DfQuery();
		q.setDQL(queryString);
		return q.execute(dctmSession, queryType);
	}

	/**
	 * Do not use this method! It is included for compilation purposes and will not be supported in the future.
	 *
	 * @return the wrapped IDfSession.
	 */
	public IDfSession getDctmSession() {
		return dctmSession;
	}

	public IDfCollection apply(String objId, String functionName, IDfList args,
								IDfList dataType, IDfList values) throws DfException {
			return dctmSession.apply(objId, functionName, args, dataType, values);
	}

	public String getLoginTicketForUser(String userName) throws DfException {
		return dctmSession.getLoginTicketForUser(userName);
	}

	///// /IDfSession delegate methods /////

	/**
	 * Disconnects strong session handles directly; for other sessions writes a kill
	 * command for the connection to an .api file.
	 *
	 * @return always false
	 */
	public boolean disconnectSession () {
		try {
			if(dctmSession != null && dctmSession.isConnected()) {
				// Only this exact class name is disconnected directly. Any other handle class,
				// including subclasses, takes the kill-file branch.
				if(this.dctmSession.getClass().getName().equals("com.seldevia.fc.client.impl.session.StrongSessionHandle")) {
					dctmSession.disconnect();
				} else {
					String apiExecCmd = "";
					IDfTypedObject idfTypedObject = dctmSession.getConnectionConfig();

					String connectionId = idfTypedObject.getString("connection_id");
					// For a connection id c1, the file c1.api holds the single line
					// "kill,c,c1,unsafe".
					apiExecCmd = "kill,c,"+connectionId+",unsafe";

					File apiFile = new File("/mnt/xdms/documentum/bin/sessions_to_kill/"+connectionId+".api");
					// The mkdirs result is not checked. If the directory still does not exist, the
					// write throws and the catch below logs it.
					if(!apiFile.getParentFile().exists())
						apiFile.getParentFile().mkdirs();

					// Replaces any earlier file written for the same connection id.
					FileUtils.writeStringToFile(apiFile, apiExecCmd, "utf-8");

					SessionLog.log("Kill Session Command :" + apiExecCmd, 1, null, this.getClass().getName());
					SessionLog.log("Wrote the command to File "+apiFile.getAbsolutePath()+", File Exists :"+apiFile.exists(), 1, null, this.getClass().getName());
				}
			}
	    } catch (Exception e) {
	    	SessionLog.log("Failed to kill session " + StringOps.getStackTrace(e), -2, null, this.getClass().getName());
	    }
		// The return value never reports the outcome; failures appear only in the log.
		return false;
	}

}
