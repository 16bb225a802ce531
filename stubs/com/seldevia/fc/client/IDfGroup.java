/* Stand-in for the repository client API (com.seldevia.*): a group (dm_group). */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfGroup extends IDfPersistentObject {
	String getGroupName() throws DfException;

	int getAllUsersNamesCount() throws DfException;

	String getAllUsersNames(int index) throws DfException;
}
