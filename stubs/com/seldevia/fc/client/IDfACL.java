/* Stand-in for the repository client API (com.seldevia.*): an access control list (dm_acl). */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfACL extends IDfPersistentObject {
	int DF_PERMIT_NONE = 1;
	int DF_PERMIT_READ = 3;
	int DF_PERMIT_WRITE = 6;
	int DF_PERMIT_DELETE = 7;

	void grant(String accessor, int permit, String xpermits) throws DfException;

	void revoke(String accessor, String xpermits) throws DfException;

	int getAccessorCount() throws DfException;

	String getAccessorName(int index) throws DfException;

	String getXPermitNames(String accessor) throws DfException;

	String getObjectName() throws DfException;
}
