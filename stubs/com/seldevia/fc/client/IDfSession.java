/* Stand-in for the repository client API (com.seldevia.*): a session with a docbase. */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IDfSession {
	boolean lock(int timeoutMillis);

	boolean unlock();

	boolean isConnected();

	void disconnect() throws DfException;

	String getLoginUserName() throws DfException;

	String getDMCLSessionId() throws DfException;

	String getDocbaseName() throws DfException;

	String getDocbaseOwnerName() throws DfException;

	String getSessionId() throws DfException;

	IDfTypedObject getSessionConfig() throws DfException;

	IDfTypedObject getConnectionConfig() throws DfException;

	IDfTypedObject getClientConfig() throws DfException;

	IDfTypedObject getServerConfig() throws DfException;

	IDfPersistentObject getObject(IDfId id) throws DfException;

	IDfPersistentObject newObject(String typeName) throws DfException;

	IDfPersistentObject getObjectByQualification(String qualification) throws DfException;

	IDfId getIdByQualification(String qualification) throws DfException;

	IDfUser getUser(String userName) throws DfException;

	IDfGroup getGroup(String groupName) throws DfException;

	IDfACL getACL(String aclDomain, String aclName) throws DfException;

	void beginTrans() throws DfException;

	void commitTrans() throws DfException;

	void abortTrans() throws DfException;

	void flush(String flushType, String cacheKey) throws DfException;

	void flushCache(boolean discardChanged) throws DfException;

	String getMessage(int severityLevel) throws DfException;

	String apiGet(String command, String args) throws DfException;

	String getLoginTicketForUser(String userName) throws DfException;

	IDfCollection apply(String objectId, String functionName, IDfList args, IDfList dataTypes, IDfList values) throws DfException;
}
