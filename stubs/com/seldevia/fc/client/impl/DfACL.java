/* Stand-in for the repository client API (com.seldevia.*): an access control list (dm_acl). */
package com.seldevia.fc.client.impl;

import java.util.ArrayList;
import java.util.List;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.impl.session.StrongSessionHandle;
import com.seldevia.fc.client.impl.store.ObjectData;
import com.seldevia.fc.common.DfException;

public class DfACL extends DfPersistentObject implements IDfACL {
	public DfACL(StrongSessionHandle session, ObjectData data, boolean isNew) {
		super(session, data, isNew);
		if (isNew && Values.toStr(data.single.get("owner_name")).length() == 0)
			data.single.put("owner_name", session.user());
	}

	private List<Object> names() {
		return data.repeating.get("r_accessor_name");
	}

	private void pad() {
		int n = names().size();
		String[] cols = { "r_accessor_permit", "r_accessor_xpermit", "r_is_group" };
		Object[] unset = { Integer.valueOf(1), "", Boolean.FALSE };
		for (int i = 0; i < cols.length; i++) {
			List<Object> l = data.repeating.get(cols[i]);
			while (l.size() < n)
				l.add(unset[i]);
		}
	}

	public void grant(String accessor, int permit, String xpermits) throws DfException {
		pad();
		int i = names().indexOf(accessor);
		if (i < 0) {
			names().add(accessor);
			data.repeating.get("r_accessor_permit").add(Integer.valueOf(permit));
			data.repeating.get("r_accessor_xpermit").add("");
			data.repeating.get("r_is_group").add(Boolean.valueOf(session.getGroup(accessor) != null));
			i = names().size() - 1;
		} else
			data.repeating.get("r_accessor_permit").set(i, Integer.valueOf(permit));
		if (xpermits != null && xpermits.trim().length() > 0) {
			List<String> x = split(Values.toStr(data.repeating.get("r_accessor_xpermit").get(i)));
			for (String s : split(xpermits))
				if (!x.contains(s))
					x.add(s);
			data.repeating.get("r_accessor_xpermit").set(i, join(x));
		}
		dirty = true;
	}

	public void revoke(String accessor, String xpermits) throws DfException {
		pad();
		int i = names().indexOf(accessor);
		if (i < 0)
			return;
		if (xpermits == null) {
			names().remove(i);
			data.repeating.get("r_accessor_permit").remove(i);
			data.repeating.get("r_accessor_xpermit").remove(i);
			data.repeating.get("r_is_group").remove(i);
		} else {
			List<String> x = split(Values.toStr(data.repeating.get("r_accessor_xpermit").get(i)));
			x.removeAll(split(xpermits));
			data.repeating.get("r_accessor_xpermit").set(i, join(x));
		}
		dirty = true;
	}

	private static List<String> split(String s) {
		List<String> l = new ArrayList<String>();
		for (String p : s.split(","))
			if (p.trim().length() > 0)
				l.add(p.trim());
		return l;
	}

	private static String join(List<String> l) {
		StringBuffer sb = new StringBuffer();
		for (String s : l)
			sb.append(sb.length() > 0 ? "," : "").append(s);
		return sb.toString();
	}

	public int getAccessorCount() {
		return names().size();
	}

	public String getAccessorName(int index) {
		return Values.toStr(names().get(index));
	}

	public String getXPermitNames(String accessor) {
		pad();
		int i = names().indexOf(accessor);
		return i < 0 ? "" : Values.toStr(data.repeating.get("r_accessor_xpermit").get(i));
	}

	public String getObjectName() throws DfException {
		return getString("object_name");
	}
}
