/* Stand-in for the repository client API (com.seldevia.*): the client that opens sessions. */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfLoginInfo;

public interface IDfClient {
	IDfSession newSession(String docbase, IDfLoginInfo loginInfo) throws DfException;

	IDfSession findSession(String sessionId) throws DfException;

	IDfTypedObject getClientConfig() throws DfException;
}
