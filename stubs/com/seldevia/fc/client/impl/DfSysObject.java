/* Stand-in for the repository client API (com.seldevia.*): a sysobject (content, versions, folders, virtual documents, permits). */
package com.seldevia.fc.client.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVersionLabels;
import com.seldevia.fc.client.IDfVersionPolicy;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.impl.session.StrongSessionHandle;
import com.seldevia.fc.client.impl.store.ObjectData;
import com.seldevia.fc.client.impl.store.Store;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;

public class DfSysObject extends DfPersistentObject implements IDfSysObject {
	/** Unsaved content changes, in order: {"set", format, page, bytes, file} / {"remove", format, page} / {"bind", format, page, contentId}. */
	private final List<Object[]> ops = new ArrayList<Object[]>();
	private final List<String> pendingLinks = new ArrayList<String>();
	private static final String[] LOCK_ATTRS = { "r_lock_owner", "r_lock_machine", "r_lock_date" };

	public DfSysObject(StrongSessionHandle session, ObjectData data, boolean isNew) {
		super(session, data, isNew);
	}

	public void reset(ObjectData d) {
		super.reset(d);
		ops.clear();
		pendingLinks.clear();
	}

	public boolean isDirty() throws DfException {
		return super.isDirty() || !ops.isEmpty() || !pendingLinks.isEmpty();
	}

	private String str(String a) {
		Object v = data.single.get(a);
		return v == null ? "" : v.toString();
	}

	private List<Object> labels() {
		return data.repeating.get("r_version_label");
	}

	/** i_has_folder is true exactly on the CURRENT version. */
	private static void setHasFolder(ObjectData o) {
		o.single.put("i_has_folder", Boolean.valueOf(o.repeating.get("r_version_label").contains("CURRENT")));
	}

	/** Column 1 of every row of a query. */
	private List<String> strings(String sql, Object... params) throws DfException {
		try {
			return Store.strings(conn(), sql, params);
		} catch (SQLException e) {
			throw new DfException(e);
		}
	}

	/** Column 1 of the first row of a query, or null. */
	private String string(String sql, Object... params) throws DfException {
		List<String> l = strings(sql, params);
		return l.isEmpty() ? null : l.get(0);
	}

	protected Object computed(String attr) throws DfException {
		if (attr.equals("_permit"))
			return Integer.valueOf(getPermit());
		if (attr.equals("owner_permit"))
			return Integer.valueOf(aclEntry("dm_owner", 7));
		if (attr.equals("group_permit"))
			return Integer.valueOf(aclEntry(str("group_name"), 3));
		if (attr.equals("world_permit"))
			return Integer.valueOf(aclEntry("dm_world", 3));
		return null;
	}

	// ---- simple attributes

	public String getObjectName() throws DfException {
		return getString("object_name");
	}

	public void setObjectName(String name) throws DfException {
		setString("object_name", name);
	}

	public String getTitle() throws DfException {
		return getString("title");
	}

	public void setTitle(String title) throws DfException {
		setString("title", title);
	}

	public String getSubject() throws DfException {
		return getString("subject");
	}

	public void setSubject(String subject) throws DfException {
		setString("subject", subject);
	}

	public String getOwnerName() throws DfException {
		return getString("owner_name");
	}

	public void setOwnerName(String owner) throws DfException {
		setString("owner_name", owner);
	}

	public String getContentType() throws DfException {
		return getString("a_content_type");
	}

	public void setContentType(String format) throws DfException {
		setString("a_content_type", format);
	}

	public String getCompoundArchitecture() throws DfException {
		return getString("a_compound_architecture");
	}

	public void setCompoundArchitecture(String value) throws DfException {
		setString("a_compound_architecture", value);
	}

	public String getTypeName() {
		return data.type;
	}

	public IDfId getChronicleId() {
		return new DfId(str("i_chronicle_id"));
	}

	public IDfId getAntecedentId() {
		return new DfId(str("i_antecedent_id"));
	}

	public void setHidden(boolean hidden) throws DfException {
		setBoolean("a_is_hidden", hidden);
	}

	public void setACL(IDfACL acl) throws DfException {
		setString("acl_name", acl.getObjectName());
		setString("acl_domain", acl.getString("owner_name"));
	}

	public void setACLName(String name) throws DfException {
		setString("acl_name", name);
	}

	public void setACLDomain(String domain) throws DfException {
		setString("acl_domain", domain);
	}

	public boolean isImmutable() {
		return Values.toBool(data.single.get("r_immutable_flag"));
	}

	public boolean isArchived() {
		return false;
	}

	public boolean getLatestFlag() {
		return labels().contains("CURRENT");
	}

	// ---- permits

	private List<Object[]> aclEntries() throws DfException {
		String id = string("select r_object_id from dm_acl_s where object_name = ? and owner_name = ?", str("acl_name"), str("acl_domain"));
		try {
			ObjectData acl = id == null ? null : Store.load(conn(), id);
			if (acl == null)
				return null;
			List<Object[]> l = new ArrayList<Object[]>();
			List<Object> names = acl.repeating.get("r_accessor_name"), permits = acl.repeating.get("r_accessor_permit");
			for (int i = 0; i < names.size(); i++)
				l.add(new Object[] { names.get(i), i < permits.size() ? permits.get(i) : Integer.valueOf(1) });
			return l;
		} catch (SQLException e) {
			throw new DfException(e);
		}
	}

	private int aclEntry(String accessor, int withoutAcl) throws DfException {
		List<Object[]> l = aclEntries();
		if (l == null)
			return withoutAcl;
		for (Object[] e : l)
			if (accessor.equals(e[0]))
				return Values.toInt(e[1]);
		return 1;
	}

	public int getPermit() throws DfException {
		String user = session.user();
		if (Values.toInt(string("select user_privileges from dm_user_s where user_name = ?", user)) >= 16)
			return 7;
		boolean owner = user.equals(str("owner_name"));
		List<Object[]> l = aclEntries();
		if (l == null)
			return owner ? 7 : 3;
		List<String> groups = strings("select s.group_name from dm_group_s s join dm_group_r r on s.r_object_id = r.r_object_id where r.i_all_users_names = ?", user);
		int best = 1;
		for (Object[] e : l) {
			String a = (String) e[0];
			if (a.equals("dm_world") || a.equals(user) || (owner && a.equals("dm_owner")) || groups.contains(a))
				best = Math.max(best, Values.toInt(e[1]));
		}
		return best;
	}

	// ---- content

	/** Bytes of (format, page), pending changes included; null if none. */
	private byte[] bytes(String format, int page) throws DfException {
		for (int i = ops.size() - 1; i >= 0; i--) {
			Object[] op = ops.get(i);
			if (format.equals(op[1]) && ((Integer) op[2]).intValue() == page) {
				try {
					if (op[0].equals("set"))
						return (byte[]) op[3];
					if (op[0].equals("bind"))
						return ContentStore.read(conn(), (String) op[3]);
				} catch (SQLException e) {
					throw new DfException(e);
				}
				return null;
			}
		}
		if (isNew)
			return null;
		try {
			String id = ContentStore.find(conn(), data.id, format, page);
			return id == null ? null : ContentStore.read(conn(), id);
		} catch (SQLException e) {
			throw new DfException(e);
		}
	}

	private static byte[] readFile(String path) throws DfException {
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			throw new DfException(0, "DM_SYSOBJECT_E_CANT_ACCESS_FILE: cannot read file " + path + ": " + e.getMessage());
		}
	}

	/** Content for page 0, or the first content, sets the primary format. */
	private void setPrimaryFormat(String format, int page) {
		if (page == 0 || str("a_content_type").length() == 0)
			data.single.put("a_content_type", format);
	}

	private void setBytes(String format, int page, byte[] b, String file) throws DfException {
		if (format == null || format.length() == 0)
			format = str("a_content_type");
		setPrimaryFormat(format, page);
		ops.add(new Object[] { "set", format, Integer.valueOf(page), b, file });
	}

	public long getContentSize() throws DfException {
		if (ops.isEmpty())
			return Values.toInt(data.single.get("r_content_size"));
		byte[] b = bytes(str("a_content_type"), 0);
		return b == null ? 0 : b.length;
	}

	public int getPageCount() throws DfException {
		int n = 0;
		while (bytes(str("a_content_type"), n) != null)
			n++;
		return n;
	}

	public IDfFormat getFormat() throws DfException {
		return DfFormat.get(session, str("a_content_type"));
	}

	public String getFile(String path) throws DfException {
		return getFileEx(path, str("a_content_type"), 0, false);
	}

	public String getFileEx(String path, String format, int page, boolean other) throws DfException {
		byte[] b = bytes(format, page);
		if (b == null)
			throw new DfException(0, "DM_SYSOBJECT_E_NO_CONTENT: object " + data.id + " has no content in format " + format + " page " + page);
		try {
			File f;
			if (path == null) {
				String ext = DfFormat.get(session, format).getDOSExtension();
				f = File.createTempFile("xdms_", ext.length() > 0 ? "." + ext : ".tmp");
				path = f.getPath();
			} else
				f = new File(path);
			if (f.getParentFile() != null)
				f.getParentFile().mkdirs();
			Files.write(f.toPath(), b);
			return path;
		} catch (IOException e) {
			throw new DfException(0, "DM_SYSOBJECT_E_CANT_WRITE_FILE: " + path + ": " + e.getMessage());
		}
	}

	public void setFile(String path) throws DfException {
		setFileEx(path, str("a_content_type").length() > 0 ? str("a_content_type") : DfFormat.forFile(session, path), 0, null);
	}

	public void setFileEx(String path, String format, int page, String other) throws DfException {
		setBytes(format, page, readFile(path), path);
	}

	public ByteArrayInputStream getContent() throws DfException {
		return getContentEx(str("a_content_type"), 0);
	}

	public ByteArrayInputStream getContentEx(String format, int page) throws DfException {
		byte[] b = bytes(format, page);
		return new ByteArrayInputStream(b == null ? new byte[0] : b);
	}

	public boolean setContent(ByteArrayOutputStream content) throws DfException {
		return setContentEx(content, str("a_content_type"), 0);
	}

	public boolean setContentEx(ByteArrayOutputStream content, String format, int page) throws DfException {
		setBytes(format, page, content.toByteArray(), "");
		return true;
	}

	public void removeContent(int page) throws DfException {
		ops.add(new Object[] { "remove", str("a_content_type"), Integer.valueOf(page) });
	}

	public void bindFile(int page, IDfId srcId, int srcPage) throws DfException {
		DfSysObject src = (DfSysObject) session.getObject(srcId);
		String format = src.str("a_content_type");
		try {
			String cid = ContentStore.find(conn(), srcId.getId(), format, srcPage);
			if (cid == null)
				throw new DfException(0, "DM_SYSOBJECT_E_NO_CONTENT: object " + srcId + " has no page " + srcPage);
			setPrimaryFormat(format, page);
			ops.add(new Object[] { "bind", format, Integer.valueOf(page), cid });
		} catch (SQLException e) {
			throw new DfException(e);
		}
	}

	public void addRenditionEx2(String path, String format, int page, String pageModifier, String storage, boolean atomic, boolean keep, boolean batch) throws DfException {
		byte[] b = readFile(path);
		if (isNew) {
			ops.add(new Object[] { "set", format, Integer.valueOf(page), b, path });
			return;
		}
		try {
			ContentStore.put(conn(), data.id, format, page, b, path, session.user());
		} catch (SQLException e) {
			throw new DfException(e);
		}
	}

	public void removeRendition(String format) throws DfException {
		removeRenditionEx(format, 0, true);
	}

	public void removeRenditionEx(String format, int page, boolean atomic) throws DfException {
		if (isNew) {
			ops.add(new Object[] { "remove", format, Integer.valueOf(page) });
			return;
		}
		try {
			ContentStore.remove(conn(), data.id, format, page);
		} catch (SQLException e) {
			throw new DfException(e);
		}
	}

	/** Applies the pending content changes to target and sets its page attributes. */
	private void applyContent(ObjectData target) throws SQLException, DfException {
		for (Object[] op : ops) {
			int page = ((Integer) op[2]).intValue();
			if (op[0].equals("set"))
				ContentStore.put(conn(), target.id, (String) op[1], page, (byte[]) op[3], (String) op[4], session.user());
			else if (op[0].equals("bind"))
				ContentStore.bind(conn(), target.id, page, (String) op[3]);
			else
				ContentStore.remove(conn(), target.id, (String) op[1], page);
		}
		String format = (String) target.single.get("a_content_type");
		int pages = 0;
		String first = null;
		while (true) {
			String cid = ContentStore.find(conn(), target.id, format, pages);
			if (cid == null)
				break;
			if (pages == 0)
				first = cid;
			pages++;
		}
		target.single.put("r_page_cnt", Integer.valueOf(pages));
		target.single.put("i_contents_id", first == null ? DfId.NULL : first);
		target.single.put("r_content_size", Integer.valueOf(first == null ? 0 : Values.toInt(Store.load(conn(), first).single.get("content_size"))));
	}

	// ---- saving

	private String folderId(String path) throws DfException {
		String id = string("select r_object_id from dm_folder_r where r_folder_path = ?", path);
		if (id == null)
			throw new DfException(0, "DM_API_E_BADPATH: folder " + path + " does not exist");
		return id;
	}

	private void applyLinks(ObjectData target) throws DfException {
		for (String p : pendingLinks) {
			String id = folderId(p);
			if (!target.repeating.get("i_folder_id").contains(id))
				target.repeating.get("i_folder_id").add(id);
		}
	}

	protected void beforeSave() throws DfException, SQLException {
		Date now = new Date();
		if (isNew) {
			if (str("owner_name").length() == 0)
				data.single.put("owner_name", session.user());
			data.single.put("r_creation_date", now);
		}
		data.single.put("r_modify_date", now);
		setHasFolder(data);
		applyLinks(data);
		pendingLinks.clear();
		applyContent(data);
		ops.clear();
	}

	/** Writes some attributes of the held object to its stored row at once. */
	private void storeNow(String[] attrs) throws DfException {
		if (isNew)
			return;
		try {
			ObjectData s = Store.load(conn(), data.id);
			for (String a : attrs) {
				if (data.single.containsKey(a))
					s.single.put(a, data.single.get(a));
				else
					s.repeating.put(a, new ArrayList<Object>(data.repeating.get(a)));
			}
			Store.update(conn(), s);
			data.single.put("i_vstamp", s.single.get("i_vstamp"));
		} catch (SQLException e) {
			throw new DfException(e);
		}
	}

	// ---- locks and versions

	public void checkout() throws DfException {
		String owner = str("r_lock_owner");
		if (owner.length() > 0 && !owner.equals(session.user()))
			throw new DfException(1045, "DM_SYSOBJECT_E_LOCKED: object " + data.id + " is already checked out by " + owner);
		data.single.put("r_lock_owner", session.user());
		data.single.put("r_lock_machine", StrongSessionHandle.clientHost());
		data.single.put("r_lock_date", new Date());
		storeNow(LOCK_ATTRS);
	}

	public void cancelCheckout() throws DfException {
		clearLock(data);
		storeNow(LOCK_ATTRS);
	}

	private static void clearLock(ObjectData o) {
		o.single.put("r_lock_owner", "");
		o.single.put("r_lock_machine", "");
		o.single.put("r_lock_date", null);
	}

	public boolean isCheckedOut() {
		return str("r_lock_owner").length() > 0;
	}

	public String getLockOwner() {
		return str("r_lock_owner");
	}

	private List<String> chronicle() throws DfException {
		return strings("select r_object_id from dm_sysobject_s where i_chronicle_id = ?", str("i_chronicle_id"));
	}

	/** Takes symbolic labels away from the stored versions of the chronicle, except one id. */
	private void takeLabels(List<String> symbolic, String exceptId) throws DfException {
		try {
			for (String id : chronicle()) {
				if (id.equals(exceptId))
					continue;
				ObjectData o = Store.load(conn(), id);
				List<Object> l = o.repeating.get("r_version_label");
				if (l.removeAll(symbolic)) {
					setHasFolder(o);
					Store.update(conn(), o);
				}
			}
		} catch (SQLException e) {
			throw new DfException(e);
		}
	}

	/** Splits a list of labels: adds the symbolic ones to sym and returns the first numeric one, or null. */
	private static String splitLabels(String labels, List<String> sym) {
		String implicit = null;
		if (labels != null)
			for (String s : labels.split(",")) {
				s = s.trim();
				if (s.matches("[0-9]+(\\.[0-9]+)*")) {
					if (implicit == null)
						implicit = s;
				} else if (s.length() > 0 && !sym.contains(s))
					sym.add(s);
			}
		return implicit;
	}

	public void mark(String versionLabels) throws DfException {
		List<String> sym = new ArrayList<String>();
		splitLabels(versionLabels, sym);
		takeLabels(sym, data.id);
		for (String s : sym)
			if (!labels().contains(s))
				labels().add(s);
		setHasFolder(data);
		storeNow(new String[] { "r_version_label", "i_has_folder" });
	}

	private ObjectData copyData() throws DfException, SQLException {
		ObjectData n = new ObjectData();
		n.id = Store.newId(conn());
		n.type = data.type;
		n.single.putAll(data.single);
		for (Map.Entry<String, List<Object>> e : data.repeating.entrySet())
			n.repeating.put(e.getKey(), new ArrayList<Object>(e.getValue()));
		Date now = new Date();
		n.single.put("i_vstamp", Integer.valueOf(0));
		n.single.put("r_creation_date", now);
		n.single.put("r_modify_date", now);
		clearLock(n);
		n.single.put("i_direct_dsc", Boolean.FALSE);
		n.single.put("r_immutable_flag", Boolean.FALSE);
		return n;
	}

	/** Copies the containment rows of this object to a new parent; its self-containment is bound to the new parent's implicit label. */
	private void copyContainments(String newParent, String oldChronicle, String newChronicle, String newLabel) throws DfException, SQLException {
		for (String cid : containments(data.id)) {
			ObjectData c = Store.load(conn(), cid);
			c.id = Store.newId(conn());
			c.single.put("parent_id", newParent);
			c.single.put("i_vstamp", Integer.valueOf(0));
			if (oldChronicle.equals(c.single.get("component_id")) && Values.toInt(c.single.get("order_no")) == 0) {
				c.single.put("component_id", newChronicle);
				c.single.put("version_label", newLabel);
			}
			Store.insert(conn(), c);
		}
	}

	/** Stores a new version made from the held values; this object then holds the stored old version. */
	private IDfId newVersion(String implicit, List<String> sym, boolean keepLock, boolean oldIsDescended) throws DfException {
		if (isNew)
			save();
		try {
			ObjectData n = copyData();
			n.single.put("i_antecedent_id", data.id);
			List<Object> l = new ArrayList<Object>();
			l.add(implicit);
			l.addAll(sym);
			n.repeating.put("r_version_label", l);
			setHasFolder(n);
			if (keepLock)
				for (String a : LOCK_ATTRS)
					n.single.put(a, data.single.get(a));
			takeLabels(sym, null);
			ObjectData old = Store.load(conn(), data.id);
			if (oldIsDescended) {
				old.single.put("i_direct_dsc", Boolean.TRUE);
				old.single.put("r_immutable_flag", Boolean.TRUE);
			}
			clearLock(old);
			Store.update(conn(), old);
			ContentStore.copyAll(conn(), data.id, n.id, true, session.user());
			applyContent(n);
			applyLinks(n);
			copyContainments(n.id, str("i_chronicle_id"), str("i_chronicle_id"), implicit);
			Store.insert(conn(), n);
			reset(Store.load(conn(), data.id));
			return new DfId(n.id);
		} catch (SQLException e) {
			throw new DfException(e);
		}
	}

	public IDfId checkin(boolean keepLock, String versionLabels) throws DfException {
		List<String> sym = new ArrayList<String>();
		String implicit = splitLabels(versionLabels, sym);
		if (implicit == null)
			implicit = nextMinor(getImplicitVersionLabel());
		if (!sym.contains("CURRENT"))
			sym.add("CURRENT");
		return newVersion(implicit, sym, keepLock, true);
	}

	public IDfId branch(String versionLabel) throws DfException {
		List<String> sym = new ArrayList<String>();
		String implicit = splitLabels(versionLabel, sym);
		if (implicit == null) {
			List<String> taken = new ArrayList<String>();
			try {
				for (String id : chronicle())
					taken.add(Values.toStr(Store.load(conn(), id).repeating.get("r_version_label").get(0)));
			} catch (SQLException e) {
				throw new DfException(e);
			}
			int k = 1;
			while (taken.contains(getImplicitVersionLabel() + "." + k + ".0"))
				k++;
			implicit = getImplicitVersionLabel() + "." + k + ".0";
		}
		return newVersion(implicit, sym, false, false);
	}

	public IDfId saveAsNew(boolean shareContent) throws DfException {
		try {
			ObjectData n = copyData();
			n.single.put("i_chronicle_id", n.id);
			n.single.put("i_antecedent_id", DfId.NULL);
			List<Object> l = new ArrayList<Object>();
			l.add("1.0");
			l.add("CURRENT");
			n.repeating.put("r_version_label", l);
			setHasFolder(n);
			n.single.put("owner_name", isNew ? str("owner_name") : session.user());
			if (!isNew) {
				ContentStore.copyAll(conn(), data.id, n.id, shareContent, session.user());
				copyContainments(n.id, str("i_chronicle_id"), n.id, "1.0");
			}
			applyContent(n);
			applyLinks(n);
			Store.insert(conn(), n);
			return new DfId(n.id);
		} catch (SQLException e) {
			throw new DfException(e);
		}
	}

	/** Removes the content and the containment rows of a stored object. */
	private void removeParts(String id) throws DfException, SQLException {
		ContentStore.removeAll(conn(), id);
		for (String cid : containments(id)) {
			Store.delete(conn(), cid);
			session.forget(cid);
		}
	}

	private void destroyStored(String id) throws DfException, SQLException {
		removeParts(id);
		Store.delete(conn(), id);
		session.forget(id);
	}

	protected void beforeDestroy() throws DfException, SQLException {
		ObjectData stored = Store.load(conn(), data.id);
		String ante = str("i_antecedent_id");
		if (stored != null && stored.repeating.get("r_version_label").contains("CURRENT") && DfId.isObjectId(ante)) {
			ObjectData a = Store.load(conn(), ante);
			if (a != null && !a.repeating.get("r_version_label").contains("CURRENT")) {
				a.repeating.get("r_version_label").add("CURRENT");
				setHasFolder(a);
				Store.update(conn(), a);
			}
		}
		removeParts(data.id);
	}

	public void destroyAllVersions() throws DfException {
		try {
			for (String id : chronicle())
				destroyStored(id);
			destroyed = true;
		} catch (SQLException e) {
			throw new DfException(e);
		}
	}

	public String getImplicitVersionLabel() {
		return labels().isEmpty() ? "" : Values.toStr(labels().get(0));
	}

	private static String nextMinor(String label) {
		int i = label.lastIndexOf('.');
		if (i < 0)
			return label + ".1";
		return label.substring(0, i + 1) + (Integer.parseInt(label.substring(i + 1)) + 1);
	}

	public IDfVersionLabels getVersionLabels() {
		final List<Object> l = new ArrayList<Object>(labels());
		final String implicit = getImplicitVersionLabel();
		return new IDfVersionLabels() {
			public String getImplicitVersionLabel() {
				return implicit;
			}

			public int getVersionLabelCount() {
				return l.size();
			}

			public String getVersionLabel(int index) {
				return Values.toStr(l.get(index));
			}
		};
	}

	public IDfVersionPolicy getVersionPolicy() {
		final String implicit = getImplicitVersionLabel();
		return new IDfVersionPolicy() {
			public String getNextMajorLabel() {
				int i = implicit.indexOf('.');
				String major = i < 0 ? implicit : implicit.substring(0, i);
				return (major.length() == 0 ? 1 : Integer.parseInt(major) + 1) + ".0";
			}
		};
	}

	// ---- folders

	public void link(String folderPath) throws DfException {
		pendingLinks.add(folderPath);
	}

	public void unlink(String folderSpec) throws DfException {
		String id = DfId.isObjectId(folderSpec) ? folderSpec : folderId(folderSpec);
		data.repeating.get("i_folder_id").remove(id);
		dirty = true;
	}

	// ---- virtual documents

	/** Containment ids of a parent, by order_no. */
	private List<String> containments(String parentId) throws DfException {
		return strings("select r_object_id from dmr_containment_s where parent_id = ? order by order_no", parentId);
	}

	public boolean isVirtualDocument() {
		return Values.toInt(data.single.get("r_is_virtual_doc")) != 0;
	}

	public int getLinkCount() {
		return Values.toInt(data.single.get("r_link_cnt"));
	}

	private String newContainment(String component, String label, int orderNo, boolean useNodeLabel, boolean follow) throws DfException, SQLException {
		ObjectData c = Store.newObject(conn(), "dmr_containment", session.user());
		c.single.put("parent_id", data.id);
		c.single.put("component_id", component);
		c.single.put("version_label", label == null ? "" : label);
		c.single.put("order_no", Integer.valueOf(orderNo));
		c.single.put("use_node_ver_label", Boolean.valueOf(useNodeLabel));
		c.single.put("follow_assembly", Boolean.valueOf(follow));
		Store.insert(conn(), c);
		return c.id;
	}

	public IDfId appendPart(IDfId componentId, String versionLabel, boolean useNodeVerLabel, boolean followAssembly, int copyBehavior) throws DfException {
		String chron = session.getObject(componentId).getString("i_chronicle_id");
		try {
			List<String> l = containments(data.id);
			if (l.isEmpty()) {
				newContainment(str("i_chronicle_id"), getImplicitVersionLabel(), 0, false, false);
				l = containments(data.id);
			}
			int max = Values.toInt(Store.load(conn(), l.get(l.size() - 1)).single.get("order_no"));
			String id = newContainment(chron, versionLabel, max + 1, useNodeVerLabel, followAssembly);
			data.single.put("r_is_virtual_doc", Integer.valueOf(1));
			data.single.put("r_link_cnt", Integer.valueOf(l.size() + 1));
			dirty = true;
			return new DfId(id);
		} catch (SQLException e) {
			throw new DfException(e);
		}
	}

	public void removePart(IDfId containmentId, double orderNo, boolean orderNoFlag) throws DfException {
		try {
			Store.delete(conn(), containmentId.getId());
			session.forget(containmentId.getId());
			data.single.put("r_link_cnt", Integer.valueOf(containments(data.id).size()));
			dirty = true;
		} catch (SQLException e) {
			throw new DfException(e);
		}
	}

	/** The id of the version of a chronicle carrying a label ('' means CURRENT), or null. */
	private String resolve(String chronicle, String label) throws DfException {
		return string("select s.r_object_id from dm_sysobject_s s join dm_sysobject_r r on s.r_object_id = r.r_object_id"
				+ " where s.i_chronicle_id = ? and r.r_version_label = ?", chronicle, label == null || label.length() == 0 ? "CURRENT" : label);
	}

	/** The root and its resolved components, depth first in order_no order, each once. */
	void collect(String id, LinkedHashMap<String, String> seen) throws DfException {
		if (seen.containsKey(id))
			return;
		seen.put(id, id);
		try {
			ObjectData o = Store.load(conn(), id);
			String chron = o == null ? "" : Values.toStr(o.single.get("i_chronicle_id"));
			for (String cid : containments(id)) {
				ObjectData c = Store.load(conn(), cid);
				String comp = Values.toStr(c.single.get("component_id"));
				if (comp.equals(chron) || Values.toInt(c.single.get("order_no")) == 0)
					continue;
				String v = resolve(comp, Values.toStr(c.single.get("version_label")));
				if (v != null)
					collect(v, seen);
			}
		} catch (SQLException e) {
			throw new DfException(e);
		}
	}

	public IDfVirtualDocument asVirtualDocument(String lateBindingValue, boolean followRootAssembly) throws DfException {
		return new DfVirtualDocument(this);
	}

	public StrongSessionHandle session() {
		return session;
	}
}
