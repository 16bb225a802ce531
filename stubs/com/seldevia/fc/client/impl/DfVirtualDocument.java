/* Stand-in for the repository client API (com.seldevia.*): a virtual document; it is also its own root node. */
package com.seldevia.fc.client.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;

public class DfVirtualDocument implements IDfVirtualDocument {
	private final DfSysObject root;

	public DfVirtualDocument(DfSysObject root) {
		this.root = root;
	}

	public DfSysObject root() {
		return root;
	}

	/** The root first, then the resolved components, depth first. */
	public List<String> ids() throws DfException {
		LinkedHashMap<String, String> seen = new LinkedHashMap<String, String>();
		root.collect(root.data().id, seen);
		return new ArrayList<String>(seen.keySet());
	}

	public Object getRootNode() {
		return this;
	}

	public int getUniqueObjectIdCount() throws DfException {
		return ids().size();
	}

	public IDfId getUniqueObjectId(int index) throws DfException {
		return new DfId(ids().get(index));
	}
}
