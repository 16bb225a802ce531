/* Stand-in for the repository client API (com.seldevia.*): reads and writes objects in the H2 tables of a docbase. */
package com.seldevia.fc.client.impl.store;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.seldevia.fc.common.DfId;

public final class Store {
	/** Quotes an identifier so that it means the same as the unquoted lower-case name (H2 folds to upper case). */
	public static String q(String name) {
		return "\"" + name.toUpperCase() + "\"";
	}

	public static File folder() {
		String d = System.getProperty("concentra.repository.dir");
		if (d == null || d.length() == 0)
			d = System.getenv("CONCENTRA_REPOSITORY_DIR");
		if (d == null || d.length() == 0)
			d = "repository";
		return new File(d).getAbsoluteFile();
	}

	public static boolean exists(String docbase) {
		return new File(folder(), docbase + ".mv.db").exists();
	}

	/** Opens the docbase's database; creates the file when create is true. */
	public static Connection open(String docbase, boolean create) throws SQLException {
		if (!create && !exists(docbase))
			throw new SQLException("Docbase " + docbase + " does not exist in " + folder());
		folder().mkdirs();
		// async: file channels are not closed when a thread is interrupted (GeneralValidator.java:1620 interrupts its list thread)
		Connection c = DriverManager.getConnection("jdbc:h2:async:" + folder().getPath().replace('\\', '/') + "/" + docbase + ";AUTO_SERVER=TRUE", "sa", "");
		Statement st = c.createStatement();
		st.execute("set lock_timeout 20000");
		st.close();
		return c;
	}

	public static Connection connect(String docbase) throws SQLException {
		return open(docbase, false);
	}

	public static String newId(Connection c) throws SQLException {
		Statement st = c.createStatement();
		try {
			ResultSet rs = st.executeQuery("select nextval('dm_object_id_seq')");
			rs.next();
			return String.format("%016x", rs.getLong(1) + 0x0900000000000000L);
		} finally {
			st.close();
		}
	}

	public static Object unset(int dataType) {
		switch (dataType) {
		case 0: return Boolean.FALSE;
		case 1: return Integer.valueOf(0);
		case 3: return DfId.NULL;
		case 4: return null;
		case 5: return Double.valueOf(0);
		default: return "";
		}
	}

	public static ObjectData newObject(Connection c, String type, String userName) throws SQLException {
		TypeCatalog tc = TypeCatalog.get(c);
		if (!tc.isType(type))
			throw new SQLException("Unknown type " + type);
		ObjectData o = new ObjectData();
		o.id = newId(c);
		o.type = type.toLowerCase();
		if (!tc.isSubtypeOf(o.type, "dm_sysobject"))	// type tag 00 of non-sysobject types (BizDefinedProperty.java:338, FASTUtil.java:478)
			o.id = "00" + o.id.substring(2);
		for (AttrDef a : tc.attrs(o.type)) {
			if (a.repeating)
				o.repeating.put(a.name, new ArrayList<Object>());
			else
				o.single.put(a.name, unset(a.dataType));
		}
		o.single.put("r_object_type", o.type);
		o.single.put("i_vstamp", Integer.valueOf(0));
		if (tc.isSubtypeOf(o.type, "dm_sysobject")) {
			Date now = new Date();
			o.single.put("i_chronicle_id", o.id);
			o.repeating.get("r_version_label").add("1.0");
			o.repeating.get("r_version_label").add("CURRENT");
			o.single.put("i_has_folder", Boolean.TRUE);
			o.single.put("owner_name", userName);
			o.single.put("r_creation_date", now);
			o.single.put("r_modify_date", now);
		}
		return o;
	}

	/** The type of a stored object, or null. */
	public static String typeOf(Connection c, String id) throws SQLException {
		if (id == null)
			return null;
		for (String root : TypeCatalog.get(c).roots()) {
			String type = string(c, "select r_object_type from " + q(root + "_s") + " where r_object_id = ?", id);
			if (type != null)
				return type.toLowerCase();
		}
		return null;
	}

	public static ObjectData load(Connection c, String id) throws SQLException {
		String type = typeOf(c, id);
		if (type == null)
			return null;
		TypeCatalog tc = TypeCatalog.get(c);
		if (!tc.isType(type))
			return null;
		ObjectData o = new ObjectData();
		o.id = id;
		o.type = type;
		for (String t : tc.chain(type)) {
			List<AttrDef> singles = new ArrayList<AttrDef>(), reps = new ArrayList<AttrDef>();
			for (AttrDef a : tc.ownAttrs(t))
				(a.repeating ? reps : singles).add(a);
			PreparedStatement ps = c.prepareStatement("select * from " + q(t + "_s") + " where r_object_id = ?");
			ps.setString(1, id);
			ResultSet rs = ps.executeQuery();
			boolean found = rs.next();
			for (AttrDef a : singles) {
				Object v = found ? read(rs, a.name, a.dataType) : unset(a.dataType);
				o.single.put(a.name, v == null ? unset(a.dataType) : v);
			}
			ps.close();
			for (AttrDef a : reps)
				o.repeating.put(a.name, new ArrayList<Object>());
			if (!reps.isEmpty()) {
				ps = c.prepareStatement("select * from " + q(t + "_r") + " where r_object_id = ? order by i_position desc");
				ps.setString(1, id);
				rs = ps.executeQuery();
				while (rs.next())
					for (AttrDef a : reps) {
						Object v = read(rs, a.name, a.dataType);
						if (v != null)
							o.repeating.get(a.name).add(v);
					}
				ps.close();
			}
		}
		return o;
	}

	private static Object read(ResultSet rs, String col, int dataType) throws SQLException {
		switch (dataType) {
		case 0: {
			boolean b = rs.getBoolean(col);
			return rs.wasNull() ? null : Boolean.valueOf(b);
		}
		case 1: {
			int i = rs.getInt(col);
			return rs.wasNull() ? null : Integer.valueOf(i);
		}
		case 4: {
			Timestamp t = rs.getTimestamp(col);
			return t == null ? null : new Date(t.getTime());
		}
		case 5: {
			double d = rs.getDouble(col);
			return rs.wasNull() ? null : Double.valueOf(d);
		}
		default:
			return rs.getString(col);
		}
	}

	private static void bind(PreparedStatement ps, int i, Object v, int dataType) throws SQLException {
		if (v == null) {
			if (dataType == 4)
				ps.setTimestamp(i, null);
			else
				ps.setObject(i, unset(dataType));
			return;
		}
		switch (dataType) {
		case 0:
			ps.setBoolean(i, v instanceof Boolean ? ((Boolean) v).booleanValue() : toInt(v) != 0);
			break;
		case 1:
			ps.setInt(i, toInt(v));
			break;
		case 4:
			ps.setTimestamp(i, new Timestamp(((Date) v).getTime()));
			break;
		case 5:
			ps.setDouble(i, v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v.toString().trim()));
			break;
		default:
			ps.setString(i, v.toString());
		}
	}

	private static int toInt(Object v) {
		if (v instanceof Number)
			return ((Number) v).intValue();
		if (v instanceof Boolean)
			return ((Boolean) v).booleanValue() ? 1 : 0;
		String s = v.toString().trim();
		return s.length() == 0 ? 0 : (int) Double.parseDouble(s);
	}

	public static void insert(Connection c, ObjectData o) throws SQLException {
		TypeCatalog tc = TypeCatalog.get(c);
		for (String t : tc.chain(o.type))
			writeType(c, tc, t, o, true);
	}

	public static void update(Connection c, ObjectData o) throws SQLException {
		TypeCatalog tc = TypeCatalog.get(c);
		List<String> chain = tc.chain(o.type);
		PreparedStatement ps = c.prepareStatement("select i_vstamp from " + q(chain.get(0) + "_s") + " where r_object_id = ?");
		ps.setString(1, o.id);
		ResultSet rs = ps.executeQuery();
		int vstamp = rs.next() ? rs.getInt(1) : 0;
		ps.close();
		o.single.put("i_vstamp", Integer.valueOf(vstamp + 1));
		for (String t : chain)
			writeType(c, tc, t, o, false);
	}

	private static void writeType(Connection c, TypeCatalog tc, String t, ObjectData o, boolean insert) throws SQLException {
		List<AttrDef> singles = new ArrayList<AttrDef>(), reps = new ArrayList<AttrDef>();
		for (AttrDef a : tc.ownAttrs(t))
			(a.repeating ? reps : singles).add(a);
		PreparedStatement ps;
		if (!insert) {
			ps = c.prepareStatement("delete from " + q(t + "_s") + " where r_object_id = ?");
			ps.setString(1, o.id);
			ps.executeUpdate();
			ps.close();
			ps = c.prepareStatement("delete from " + q(t + "_r") + " where r_object_id = ?");
			ps.setString(1, o.id);
			ps.executeUpdate();
			ps.close();
		}
		StringBuffer sql = new StringBuffer("insert into " + q(t + "_s") + " (r_object_id");
		StringBuffer marks = new StringBuffer("?");
		for (AttrDef a : singles) {
			sql.append(", " + q(a.name));
			marks.append(", ?");
		}
		ps = c.prepareStatement(sql + ") values (" + marks + ")");
		ps.setString(1, o.id);
		int i = 2;
		for (AttrDef a : singles)
			bind(ps, i++, o.single.get(a.name), a.dataType);
		ps.executeUpdate();
		ps.close();
		if (reps.isEmpty())
			return;
		int max = 0;
		for (AttrDef a : reps) {
			List<Object> l = o.repeating.get(a.name);
			if (l != null && l.size() > max)
				max = l.size();
		}
		if (max == 0)
			return;
		sql = new StringBuffer("insert into " + q(t + "_r") + " (r_object_id, i_position");
		marks = new StringBuffer("?, ?");
		for (AttrDef a : reps) {
			sql.append(", " + q(a.name));
			marks.append(", ?");
		}
		ps = c.prepareStatement(sql + ") values (" + marks + ")");
		for (int k = 0; k < max; k++) {
			ps.setString(1, o.id);
			ps.setInt(2, -(k + 1));
			i = 3;
			for (AttrDef a : reps) {
				List<Object> l = o.repeating.get(a.name);
				if (l != null && k < l.size() && l.get(k) != null)
					bind(ps, i++, l.get(k), a.dataType);
				else
					ps.setNull(i++, java.sql.Types.NULL);
			}
			ps.executeUpdate();
		}
		ps.close();
	}

	public static void delete(Connection c, String id) throws SQLException {
		String type = typeOf(c, id);
		if (type == null)
			return;
		for (String t : TypeCatalog.get(c).chain(type)) {
			PreparedStatement ps = c.prepareStatement("delete from " + q(t + "_s") + " where r_object_id = ?");
			ps.setString(1, id);
			ps.executeUpdate();
			ps.close();
			ps = c.prepareStatement("delete from " + q(t + "_r") + " where r_object_id = ?");
			ps.setString(1, id);
			ps.executeUpdate();
			ps.close();
		}
	}

	/** Column 1 of every row of a query, as strings. */
	public static List<String> strings(Connection c, String sql, Object... params) throws SQLException {
		List<String> l = new ArrayList<String>();
		PreparedStatement ps = c.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				l.add(rs.getString(1));
			return l;
		} finally {
			ps.close();
		}
	}

	/** Column 1 of the first row of a query, or null. */
	public static String string(Connection c, String sql, Object... params) throws SQLException {
		List<String> l = strings(c, sql, params);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Ids of all objects of a type and its subtypes. */
	public static List<String> ids(Connection c, String type) throws SQLException {
		return strings(c, "select r_object_id from " + q(type.toLowerCase() + "_s"));
	}

	public static void recomputeGroups(Connection c) throws SQLException {
		List<ObjectData> groups = new ArrayList<ObjectData>();
		Map<String, ObjectData> byName = new HashMap<String, ObjectData>();
		for (String id : ids(c, "dm_group")) {
			ObjectData g = load(c, id);
			groups.add(g);
			byName.put(String.valueOf(g.single.get("group_name")).toLowerCase(), g);
		}
		for (ObjectData g : groups) {
			List<Object> users = new ArrayList<Object>();
			collect(g, byName, users, new HashSet<String>());
			if (!users.equals(g.repeating.get("i_all_users_names"))) {
				g.repeating.put("i_all_users_names", users);
				update(c, g);
			}
		}
	}

	private static void collect(ObjectData g, Map<String, ObjectData> byName, List<Object> users, Set<String> seen) {
		if (!seen.add(String.valueOf(g.single.get("group_name")).toLowerCase()))
			return;
		for (Object u : g.repeating.get("users_names"))
			if (!users.contains(u))
				users.add(u);
		for (Object n : g.repeating.get("groups_names")) {
			ObjectData sub = byName.get(String.valueOf(n).toLowerCase());
			if (sub != null)
				collect(sub, byName, users, seen);
		}
	}
}
