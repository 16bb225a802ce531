/* Stand-in for the repository client API (com.seldevia.*): a group; i_all_users_names is recomputed at save. */
package com.seldevia.fc.client.impl;

import java.sql.SQLException;

import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.impl.session.StrongSessionHandle;
import com.seldevia.fc.client.impl.store.ObjectData;
import com.seldevia.fc.client.impl.store.Store;
import com.seldevia.fc.common.DfException;

public class DfGroup extends DfPersistentObject implements IDfGroup {
	public DfGroup(StrongSessionHandle session, ObjectData data, boolean isNew) {
		super(session, data, isNew);
	}

	protected void afterSave() throws DfException, SQLException {
		Store.recomputeGroups(conn());
		reset(Store.load(conn(), data.id));
	}

	public String getGroupName() throws DfException {
		return getString("group_name");
	}

	public int getAllUsersNamesCount() throws DfException {
		return getValueCount("i_all_users_names");
	}

	public String getAllUsersNames(int index) throws DfException {
		return getRepeatingString("i_all_users_names", index);
	}
}
