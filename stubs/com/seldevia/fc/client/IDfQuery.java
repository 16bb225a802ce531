/* Stand-in for the repository client API (com.seldevia.*): a DQL query. */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfQuery {
	int DF_READ_QUERY = 0;
	int DF_EXEC_QUERY = 3;

	void setDQL(String dql);

	IDfCollection execute(IDfSession session, int queryType) throws DfException;
}
