/* Stand-in for the repository client API (com.seldevia.*): a session with a docbase over its own H2 connection. */
package com.seldevia.fc.client.impl.session;

import java.io.IOException;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.client.DfIdNotFoundException;
import com.seldevia.fc.client.impl.DfCollection;
import com.seldevia.fc.client.impl.DfPersistentObject;
import com.seldevia.fc.client.impl.TypedRow;
import com.seldevia.fc.client.impl.dql.DqlEngine;
import com.seldevia.fc.client.impl.dql.DqlResult;
import com.seldevia.fc.client.impl.store.ObjectData;
import com.seldevia.fc.client.impl.store.Store;
import com.seldevia.fc.client.impl.store.TypeCatalog;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public class StrongSessionHandle implements IDfSession {
	private static final Map<String, StrongSessionHandle> LIVE = new HashMap<String, StrongSessionHandle>();
	private static int counter = 0;

	private final String docbase;
	private final String user;
	private final String sessionId;
	private Connection conn;
	private final Map<String, DfPersistentObject> cache = new HashMap<String, DfPersistentObject>();
	private boolean locked = false;

	public StrongSessionHandle(String docbase, String user) throws DfException {
		this.docbase = docbase;
		try {
			conn = Store.connect(docbase);
			this.user = Store.string(conn, "select user_name from dm_user_s where lower(user_name) = lower(?)", user);
			if (this.user == null) {
				conn.close();
				throw new DfException("DM_SESSION_E_AUTH_FAIL: user " + user + " is not a user of docbase " + docbase);
			}
		} catch (SQLException e) {
			throw new DfException(e);
		}
		synchronized (LIVE) {
			sessionId = "s" + Long.toHexString(System.currentTimeMillis()) + "_" + (++counter);
			LIVE.put(sessionId, this);
		}
	}

	public static StrongSessionHandle find(String sessionId) {
		synchronized (LIVE) {
			StrongSessionHandle s = LIVE.get(sessionId);
			return s != null && s.isConnected() ? s : null;
		}
	}

	/** the name of this machine, the client host of every session */
	public static String clientHost() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			return "localhost";
		}
	}

	/** session id, user and client host of each session open in this process, for SHOW_SESSIONS */
	public static List<String[]> openSessions() {
		String host = clientHost();
		List<String[]> l = new ArrayList<String[]>();
		synchronized (LIVE) {
			for (StrongSessionHandle s : LIVE.values())
				if (s.isConnected())
					l.add(new String[] { s.sessionId, s.user, host });
		}
		return l;
	}

	public Connection conn() throws DfException {
		if (conn == null)
			throw new DfException("DM_SESSION_E_DISCONNECTED: the session is disconnected");
		return conn;
	}

	public String user() {
		return user;
	}

	public IDfCollection query(String dql) throws DfException {
		try {
			DqlResult r = DqlEngine.execute(conn(), user, dql);
			return new DfCollection(r);
		} catch (SQLException e) {
			throw new DfException(0, "DM_QUERY_E_SYNTAX: " + e.getMessage() + " [" + dql + "]");
		} catch (RuntimeException e) {
			throw new DfException(0, "DM_QUERY_E_SYNTAX: " + e + " [" + dql + "]");
		}
	}

	public synchronized boolean lock(int timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (locked) {
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				return false;
			try {
				wait(left);
			} catch (InterruptedException e) {
				return false;
			}
		}
		locked = true;
		return true;
	}

	public synchronized boolean unlock() {
		boolean was = locked;
		locked = false;
		notifyAll();
		return was;
	}

	public boolean isConnected() {
		return conn != null;
	}

	public void disconnect() throws DfException {
		synchronized (LIVE) {
			LIVE.remove(sessionId);
		}
		if (conn != null) {
			try {
				if (!conn.getAutoCommit())
					conn.rollback();
				conn.close();
			} catch (SQLException e) {
				throw new DfException(e);
			} finally {
				conn = null;
				cache.clear();
			}
		}
	}

	public String getLoginUserName() {
		return user;
	}

	public String getDMCLSessionId() {
		return sessionId;
	}

	public String getDocbaseName() {
		return docbase;
	}

	public String getDocbaseOwnerName() throws DfException {
		try {
			String s = Store.string(conn(), "select owner_name from dm_docbase_info");
			return s == null ? "" : s;
		} catch (SQLException e) {
			throw new DfException(e);
		}
	}

	public String getSessionId() {
		return sessionId;
	}

	public IDfTypedObject getSessionConfig() {
		TypedRow r = new TypedRow();
		r.put("session_id", IDfAttr.DM_STRING, sessionId);
		return r;
	}

	public IDfTypedObject getConnectionConfig() {
		TypedRow r = new TypedRow();
		r.put("connection_id", IDfAttr.DM_STRING, sessionId);
		return r;
	}

	public IDfTypedObject getClientConfig() {
		return clientConfig();
	}

	/** Client settings from system properties concentra.connect_pooling_enabled, ...recycle_interval, ...max_session_count. */
	public static IDfTypedObject clientConfig() {
		TypedRow r = new TypedRow();
		r.put("connect_pooling_enabled", IDfAttr.DM_BOOLEAN, Boolean.valueOf(System.getProperty("concentra.connect_pooling_enabled", "false")));
		r.put("connect_recycle_interval", IDfAttr.DM_INTEGER, Integer.valueOf(System.getProperty("concentra.connect_recycle_interval", "1000")));
		r.put("max_session_count", IDfAttr.DM_INTEGER, Integer.valueOf(System.getProperty("concentra.max_session_count", "100")));
		return r;
	}

	public IDfTypedObject getServerConfig() {
		TypedRow r = new TypedRow();
		r.put("login_ticket_timeout", IDfAttr.DM_INTEGER, Integer.valueOf(System.getProperty("concentra.login_ticket_timeout", "5")));
		r.put("concurrent_sessions", IDfAttr.DM_INTEGER, Integer.valueOf(System.getProperty("concentra.concurrent_sessions", "100")));
		return r;
	}

	/** The cached object of an id, reloaded when clean and changed in the database; null if none. */
	private DfPersistentObject cached(String id) throws DfException {
		DfPersistentObject o = cache.get(id);
		if (o == null || o.isNewObject() || o.isDirty())
			return o;
		try {
			ObjectData d = o.data();
			List<String> chain = TypeCatalog.get(conn()).chain(d.type);
			PreparedStatement ps = conn().prepareStatement("select i_vstamp, r_object_type from " + Store.q(chain.get(0) + "_s") + " where r_object_id = ?");
			ps.setString(1, id);
			ResultSet rs = ps.executeQuery();
			boolean found = rs.next();
			int vstamp = found ? rs.getInt(1) : -1;
			String type = found ? rs.getString(2) : null;
			ps.close();
			if (!found) {
				cache.remove(id);
				return null;
			}
			if (vstamp != ((Integer) d.single.get("i_vstamp")).intValue()) {
				ObjectData nd = Store.load(conn(), id);
				if (!type.equalsIgnoreCase(d.type)) {
					cache.remove(id);
					return null;
				}
				o.reset(nd);
			}
			return o;
		} catch (SQLException e) {
			throw new DfException(e);
		}
	}

	public void forget(String id) {
		cache.remove(id);
	}

	public IDfPersistentObject getObject(IDfId id) throws DfException {
		String s = id == null ? null : id.getId();
		DfPersistentObject o = cached(s);
		if (o != null)
			return o;
		try {
			ObjectData d = s == null ? null : Store.load(conn(), s);
			if (d == null)
				throw new DfIdNotFoundException("DM_API_E_EXIST: object " + s + " does not exist");
			o = DfPersistentObject.create(this, d, false);
			cache.put(s, o);
			return o;
		} catch (SQLException e) {
			throw new DfException(e);
		}
	}

	public IDfPersistentObject newObject(String typeName) throws DfException {
		try {
			DfPersistentObject o = DfPersistentObject.create(this, Store.newObject(conn(), typeName, user), true);
			cache.put(o.data().id, o);
			return o;
		} catch (SQLException e) {
			throw new DfException(e);
		}
	}

	public IDfPersistentObject getObjectByQualification(String qualification) throws DfException {
		IDfId id = getIdByQualification(qualification);
		return id.isNull() ? null : getObject(id);
	}

	public IDfId getIdByQualification(String qualification) throws DfException {
		IDfCollection c = query("select r_object_id from " + qualification);
		String id = c.next() ? c.getString("r_object_id") : null;
		c.close();
		return new DfId(id);
	}

	/** The object whose id is the first column of a query's first row, or null. */
	private IDfPersistentObject objectFromSql(String sql, Object... params) throws DfException {
		try {
			String id = Store.string(conn(), sql, params);
			return id == null ? null : getObject(new DfId(id));
		} catch (SQLException e) {
			throw new DfException(e);
		}
	}

	public IDfUser getUser(String userName) throws DfException {
		return (IDfUser) objectFromSql("select r_object_id from dm_user_s where user_name = ?", userName);
	}

	public IDfGroup getGroup(String groupName) throws DfException {
		return (IDfGroup) objectFromSql("select r_object_id from dm_group_s where lower(group_name) = lower(?)", groupName);
	}

	public IDfACL getACL(String aclDomain, String aclName) throws DfException {
		return (IDfACL) objectFromSql("select r_object_id from dm_acl_s where object_name = ? and owner_name = ?", aclName, aclDomain);
	}

	public void beginTrans() throws DfException {
		try {
			conn().setAutoCommit(false);
		} catch (SQLException e) {
			throw new DfException(e);
		}
	}

	public void commitTrans() throws DfException {
		try {
			conn().commit();
			conn().setAutoCommit(true);
		} catch (SQLException e) {
			throw new DfException(e);
		}
	}

	public void abortTrans() throws DfException {
		try {
			conn().rollback();
			conn().setAutoCommit(true);
			cache.clear();
		} catch (SQLException e) {
			throw new DfException(e);
		}
	}

	public void flush(String flushType, String cacheKey) {
	}

	public void flushCache(boolean discardChanged) {
		cache.clear();
	}

	public String getMessage(int severityLevel) {
		return "";
	}

	public String apiGet(String command, String args) {
		return "";
	}

	public String getLoginTicketForUser(String userName) {
		return "DM_TICKET=" + Long.toHexString(Double.doubleToLongBits(Math.random()));
	}

	public IDfCollection apply(String objectId, String functionName, IDfList args, IDfList dataTypes, IDfList values) throws DfException {
		throw new DfException("DM_API_E_NOTSUPPORTED: apply " + functionName + " is not supported by the stand-in");
	}
}
