/* Stand-in for the repository client API (com.seldevia.*): a virtual document link (dmr_containment). */
package com.seldevia.fc.client.impl;

import com.seldevia.fc.client.IDfContainment;
import com.seldevia.fc.client.impl.session.StrongSessionHandle;
import com.seldevia.fc.client.impl.store.ObjectData;

public class DfContainment extends DfPersistentObject implements IDfContainment {
	public DfContainment(StrongSessionHandle session, ObjectData data, boolean isNew) {
		super(session, data, isNew);
	}
}
