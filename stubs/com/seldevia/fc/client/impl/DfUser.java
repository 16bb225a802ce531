/* Stand-in for the repository client API (com.seldevia.*): a user (dm_user and subtypes). */
package com.seldevia.fc.client.impl;

import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.client.impl.session.StrongSessionHandle;
import com.seldevia.fc.client.impl.store.ObjectData;
import com.seldevia.fc.common.DfException;

public class DfUser extends DfPersistentObject implements IDfUser {
	public DfUser(StrongSessionHandle session, ObjectData data, boolean isNew) {
		super(session, data, isNew);
	}

	public void setUserAddress(String address) throws DfException {
		setString("user_address", address);
	}

	public boolean isGroup() throws DfException {
		return getBoolean("r_is_group");
	}

	public boolean isSuperUser() throws DfException {
		return getInt("user_privileges") >= 16;
	}
}
