/* Stand-in for the repository client API (com.seldevia.*): a user (dm_user). */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfUser extends IDfPersistentObject {
	void setUserAddress(String address) throws DfException;

	boolean isGroup() throws DfException;

	boolean isSuperUser() throws DfException;
}
