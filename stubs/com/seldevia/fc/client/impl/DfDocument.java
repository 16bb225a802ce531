/* Stand-in for the repository client API (com.seldevia.*): a document (dm_document and subtypes). */
package com.seldevia.fc.client.impl;

import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.client.impl.session.StrongSessionHandle;
import com.seldevia.fc.client.impl.store.ObjectData;

public class DfDocument extends DfSysObject implements IDfDocument {
	public DfDocument(StrongSessionHandle session, ObjectData data, boolean isNew) {
		super(session, data, isNew);
	}
}
