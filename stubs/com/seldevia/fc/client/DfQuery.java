/* Stand-in for the repository client API (com.seldevia.*): a DQL query; the statement decides what it does, not the query type. */
package com.seldevia.fc.client;

import com.seldevia.fc.client.impl.session.StrongSessionHandle;
import com.seldevia.fc.common.DfException;

public class DfQuery implements IDfQuery {
	private String dql;

	public void setDQL(String dql) {
		this.dql = dql;
	}

	public IDfCollection execute(IDfSession session, int queryType) throws DfException {
		return ((StrongSessionHandle) session).query(dql);
	}
}
