/* Stand-in for the repository client API (com.seldevia.*): the local client that opens sessions. */
package com.seldevia.fc.client;

import com.seldevia.fc.client.impl.session.StrongSessionHandle;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfLoginInfo;

public class DfClient implements IDfClient {
	private static final DfClient LOCAL = new DfClient();

	public static IDfClient getLocalClient() {
		return LOCAL;
	}

	public static String getDFCVersion() {
		return "5.3 stand-in";
	}

	/** Opens a session; checks only that the user is in dm_user (the project checks passwords itself). */
	public IDfSession newSession(String docbase, IDfLoginInfo loginInfo) throws DfException {
		return new StrongSessionHandle(docbase, loginInfo.getUser());
	}

	public IDfSession findSession(String sessionId) {
		return StrongSessionHandle.find(sessionId);
	}

	public IDfTypedObject getClientConfig() {
		return StrongSessionHandle.clientConfig();
	}
}
