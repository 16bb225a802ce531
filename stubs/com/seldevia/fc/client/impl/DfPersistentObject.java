/* Stand-in for the repository client API (com.seldevia.*): a stored object held in a session's cache. */
package com.seldevia.fc.client.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfValue;
import com.seldevia.fc.client.impl.session.StrongSessionHandle;
import com.seldevia.fc.client.impl.store.AttrDef;
import com.seldevia.fc.client.impl.store.ObjectData;
import com.seldevia.fc.client.impl.store.Store;
import com.seldevia.fc.client.impl.store.TypeCatalog;
import com.seldevia.fc.common.DfAttr;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

public class DfPersistentObject extends TypedObject implements IDfPersistentObject {
	/** Attributes the repository maintains itself; writes to them are ignored. */
	private static final List<String> SYSTEM_ATTRS = Arrays.asList(new String[] { "r_object_id", "r_object_type", "i_vstamp",
			"i_is_replica", "i_chronicle_id", "i_antecedent_id", "r_version_label", "i_folder_id", "r_lock_owner", "r_lock_machine",
			"r_lock_date", "r_creation_date", "r_modify_date", "i_has_folder", "r_link_cnt", "r_page_cnt", "r_content_size",
			"i_contents_id", "r_folder_path", "i_all_users_names" });

	protected final StrongSessionHandle session;
	protected ObjectData data;
	protected boolean isNew;
	protected boolean dirty;
	protected boolean destroyed;

	protected DfPersistentObject(StrongSessionHandle session, ObjectData data, boolean isNew) {
		this.session = session;
		this.data = data;
		this.isNew = isNew;
	}

	public static DfPersistentObject create(StrongSessionHandle session, ObjectData d, boolean isNew) throws SQLException, DfException {
		TypeCatalog tc = TypeCatalog.get(session.conn());
		if (tc.isSubtypeOf(d.type, "dm_folder"))
			return new DfFolder(session, d, isNew);
		if (tc.isSubtypeOf(d.type, "dm_document"))
			return new DfDocument(session, d, isNew);
		if (tc.isSubtypeOf(d.type, "dm_sysobject"))
			return new DfSysObject(session, d, isNew);
		if (tc.isSubtypeOf(d.type, "dm_user"))
			return new DfUser(session, d, isNew);
		if (tc.isSubtypeOf(d.type, "dm_group"))
			return new DfGroup(session, d, isNew);
		if (tc.isSubtypeOf(d.type, "dm_acl"))
			return new DfACL(session, d, isNew);
		if (tc.isSubtypeOf(d.type, "dmr_containment"))
			return new DfContainment(session, d, isNew);
		return new DfPersistentObject(session, d, isNew);
	}

	public ObjectData data() {
		return data;
	}

	public boolean isNewObject() {
		return isNew;
	}

	/** Replaces the held values by stored ones and forgets unsaved changes. */
	public void reset(ObjectData d) {
		data = d;
		dirty = false;
	}

	protected Connection conn() throws DfException {
		return session.conn();
	}

	protected TypeCatalog tc() throws DfException {
		try {
			return TypeCatalog.get(conn());
		} catch (SQLException e) {
			throw new DfException(e);
		}
	}

	private List<AttrDef> attrList() throws DfException {
		List<AttrDef> l = new ArrayList<AttrDef>();
		l.add(new AttrDef("r_object_id", IDfAttr.DM_ID, false, null));
		l.addAll(tc().attrs(data.type));
		return l;
	}

	protected AttrDef def(String attr) throws DfException {
		String a = attr.toLowerCase();
		if (a.equals("r_object_id"))
			return new AttrDef("r_object_id", IDfAttr.DM_ID, false, null);
		AttrDef d = tc().attr(data.type, a);
		if (d == null)
			throw new DfException("DM_API_E_BADATTRNAME: bad attribute name '" + attr + "' for type " + data.type);
		return d;
	}

	/** A computed attribute value, or null if the attribute is not computed. */
	protected Object computed(String attr) throws DfException {
		return null;
	}

	/** All values of an attribute: one for a single attribute, the list for a repeating one. */
	protected List<Object> values(String attr) throws DfException {
		String a = attr.toLowerCase();
		List<Object> l = new ArrayList<Object>();
		Object c = computed(a);
		if (c != null) {
			l.add(c);
			return l;
		}
		if (a.equals("r_object_id")) {
			l.add(data.id);
			return l;
		}
		AttrDef d = def(a);
		if (d.repeating) {
			List<Object> r = data.repeating.get(d.name);
			return r == null ? l : r;
		}
		l.add(data.single.get(d.name));
		return l;
	}

	protected List<Object> list(String attr) throws DfException {
		AttrDef d = def(attr);
		if (!d.repeating)
			throw new DfException("DM_API_E_NOTREPEATING: attribute " + attr + " is not repeating");
		List<Object> l = data.repeating.get(d.name);
		if (l == null) {
			l = new ArrayList<Object>();
			data.repeating.put(d.name, l);
		}
		return l;
	}

	protected boolean ignored(String attr) {
		return SYSTEM_ATTRS.contains(attr.toLowerCase());
	}

	protected void set(String attr, Object v) throws DfException {
		if (ignored(attr))
			return;
		AttrDef d = def(attr);
		Object cv = Values.coerce(v, d.dataType);
		if (d.repeating) {
			List<Object> l = list(attr);
			if (l.isEmpty())
				l.add(cv);
			else
				l.set(0, cv);
		} else
			data.single.put(d.name, cv);
		dirty = true;
	}

	protected void append(String attr, Object v) throws DfException {
		if (ignored(attr))
			return;
		list(attr).add(Values.coerce(v, def(attr).dataType));
		dirty = true;
	}

	public IDfValue getValue(String attr) throws DfException {
		return Values.value(first(attr));
	}

	public int getRepeatingInt(String attr, int index) throws DfException {
		return Values.toInt(at(attr, index));
	}

	public boolean getRepeatingBoolean(String attr, int index) throws DfException {
		return Values.toBool(at(attr, index));
	}

	public IDfTime getRepeatingTime(String attr, int index) throws DfException {
		return Values.toTime(at(attr, index));
	}

	public IDfValue getRepeatingValue(String attr, int index) throws DfException {
		return Values.value(at(attr, index));
	}

	public void setString(String attr, String value) throws DfException {
		set(attr, value == null ? "" : value);
	}

	public void setInt(String attr, int value) throws DfException {
		set(attr, Integer.valueOf(value));
	}

	public void setBoolean(String attr, boolean value) throws DfException {
		set(attr, Boolean.valueOf(value));
	}

	public void setDouble(String attr, double value) throws DfException {
		set(attr, Double.valueOf(value));
	}

	public void setTime(String attr, IDfTime value) throws DfException {
		set(attr, value == null ? null : value.getDate());
	}

	public void setId(String attr, IDfId value) throws DfException {
		set(attr, value == null ? null : value.getId());
	}

	public void setRepeatingString(String attr, int index, String value) throws DfException {
		if (ignored(attr))
			return;
		List<Object> l = list(attr);
		int t = def(attr).dataType;
		while (l.size() <= index)
			l.add(Store.unset(t));
		l.set(index, Values.coerce(value, t));
		dirty = true;
	}

	public void insertString(String attr, int index, String value) throws DfException {
		if (ignored(attr))
			return;
		List<Object> l = list(attr);
		l.add(Math.max(0, Math.min(index, l.size())), Values.coerce(value, def(attr).dataType));
		dirty = true;
	}

	public void appendString(String attr, String value) throws DfException {
		append(attr, value == null ? "" : value);
	}

	public void appendInt(String attr, int value) throws DfException {
		append(attr, Integer.valueOf(value));
	}

	public void appendBoolean(String attr, boolean value) throws DfException {
		append(attr, Boolean.valueOf(value));
	}

	public void appendTime(String attr, IDfTime value) throws DfException {
		append(attr, value == null ? null : value.getDate());
	}

	public void appendValue(String attr, IDfValue value) throws DfException {
		append(attr, value == null ? null : value.asString());
	}

	public void remove(String attr, int index) throws DfException {
		if (ignored(attr))
			return;
		List<Object> l = list(attr);
		if (index >= 0 && index < l.size())
			l.remove(index);
		dirty = true;
	}

	public void removeAll(String attr) throws DfException {
		if (ignored(attr))
			return;
		list(attr).clear();
		dirty = true;
	}

	public void truncate(String attr, int count) throws DfException {
		if (ignored(attr))
			return;
		List<Object> l = list(attr);
		while (l.size() > Math.max(0, count))
			l.remove(l.size() - 1);
		dirty = true;
	}

	public int findString(String attr, String value) throws DfException {
		List<Object> l = values(attr);
		for (int i = 0; i < l.size(); i++)
			if (Values.toStr(l.get(i)).equals(value))
				return i;
		return -1;
	}

	public boolean hasAttr(String attr) throws DfException {
		return attr.equalsIgnoreCase("r_object_id") || tc().attr(data.type, attr) != null;
	}

	public int findAttrIndex(String attr) throws DfException {
		List<AttrDef> l = attrList();
		for (int i = 0; i < l.size(); i++)
			if (l.get(i).name.equalsIgnoreCase(attr))
				return i;
		return -1;
	}

	public int getAttrDataType(String attr) throws DfException {
		return def(attr).dataType;
	}

	public boolean isAttrRepeating(String attr) throws DfException {
		return def(attr).repeating;
	}

	public int getAttrCount() throws DfException {
		return attrList().size();
	}

	public IDfAttr getAttr(int index) throws DfException {
		AttrDef d = attrList().get(index);
		return new DfAttr(d.name, d.dataType, d.repeating);
	}

	public IDfType getType() throws DfException {
		final String name = data.type;
		final String sup = tc().superType(name);
		return new IDfType() {
			public String getName() {
				return name;
			}

			public String getSuperName() {
				return sup == null ? "" : sup;
			}
		};
	}

	public IDfId getObjectId() {
		return new DfId(data.id);
	}

	public boolean isDirty() throws DfException {
		return dirty || isNew;
	}

	/** Work before the row is written (sysobjects: links, content, dates). */
	protected void beforeSave() throws DfException, SQLException {
	}

	/** Work after the row is written (groups: member lists). */
	protected void afterSave() throws DfException, SQLException {
	}

	public void save() throws DfException {
		if (destroyed)
			throw new DfException("DM_API_E_EXIST: object " + data.id + " has been destroyed");
		if (!isDirty())
			return;
		try {
			beforeSave();
			if (isNew)
				Store.insert(conn(), data);
			else
				Store.update(conn(), data);
			isNew = false;
			dirty = false;
			afterSave();
		} catch (SQLException e) {
			throw new DfException(e);
		}
	}

	protected void beforeDestroy() throws DfException, SQLException {
	}

	public void destroy() throws DfException {
		try {
			if (!isNew) {
				beforeDestroy();
				Store.delete(conn(), data.id);
			}
			destroyed = true;
			session.forget(data.id);
		} catch (SQLException e) {
			throw new DfException(e);
		}
	}

	public boolean fetch(String typeName) throws DfException {
		if (isNew)
			return false;
		try {
			ObjectData d = Store.load(conn(), data.id);
			if (d == null)
				throw new com.seldevia.fc.client.DfIdNotFoundException("DM_API_E_EXIST: object " + data.id + " does not exist");
			reset(d);
			return true;
		} catch (SQLException e) {
			throw new DfException(e);
		}
	}

	public void revert() throws DfException {
		fetch(null);
	}

	public String dump() throws DfException {
		StringBuffer sb = new StringBuffer("r_object_id : " + data.id + "\n");
		for (Map.Entry<String, Object> e : data.single.entrySet())
			sb.append(e.getKey() + " : " + Values.toStr(e.getValue()) + "\n");
		for (Map.Entry<String, List<Object>> e : data.repeating.entrySet())
			for (int i = 0; i < e.getValue().size(); i++)
				sb.append(e.getKey() + "[" + i + "] : " + Values.toStr(e.getValue().get(i)) + "\n");
		return sb.toString();
	}
}
