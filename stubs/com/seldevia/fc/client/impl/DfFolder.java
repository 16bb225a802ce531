/* Stand-in for the repository client API (com.seldevia.*): a folder; r_folder_path follows its parents at save. */
package com.seldevia.fc.client.impl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.impl.session.StrongSessionHandle;
import com.seldevia.fc.client.impl.store.ObjectData;
import com.seldevia.fc.client.impl.store.Store;
import com.seldevia.fc.common.DfException;

public class DfFolder extends DfSysObject implements IDfFolder {
	public DfFolder(StrongSessionHandle session, ObjectData data, boolean isNew) {
		super(session, data, isNew);
	}

	protected void beforeSave() throws DfException, SQLException {
		super.beforeSave();
		String name = Values.toStr(data.single.get("object_name"));
		List<Object> paths = new ArrayList<Object>();
		for (Object parent : data.repeating.get("i_folder_id")) {
			ObjectData p = Store.load(conn(), parent.toString());
			if (p != null && p.repeating.containsKey("r_folder_path"))
				for (Object pp : p.repeating.get("r_folder_path"))
					paths.add(pp + "/" + name);
		}
		if (paths.isEmpty())
			paths.add("/" + name);
		data.repeating.put("r_folder_path", paths);
	}
}
