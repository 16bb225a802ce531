/* Stand-in for the repository client API (com.seldevia.*): the type registry (dm_type_def, dm_attr_def). */
package com.seldevia.fc.client.impl.store;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TypeCatalog {
	private static final Map<String, TypeCatalog> CACHE = new HashMap<String, TypeCatalog>();

	private final Map<String, String> supers = new LinkedHashMap<String, String>();
	private final Map<String, List<AttrDef>> own = new HashMap<String, List<AttrDef>>();
	private final Map<String, List<AttrDef>> all = new HashMap<String, List<AttrDef>>();

	public static TypeCatalog get(Connection c) throws SQLException {
		String key = c.getMetaData().getURL();
		synchronized (CACHE) {
			TypeCatalog tc = CACHE.get(key);
			if (tc == null) {
				tc = new TypeCatalog(c);
				CACHE.put(key, tc);
			}
			return tc;
		}
	}

	/** Forgets the cached registry of this database (after a change by any path). */
	public static void invalidate(Connection c) throws SQLException {
		synchronized (CACHE) {
			CACHE.remove(c.getMetaData().getURL());
		}
	}

	private TypeCatalog(Connection c) throws SQLException {
		Statement st = c.createStatement();
		try {
			ResultSet rs = st.executeQuery("select type_name, super_name from dm_type_def");
			while (rs.next())
				supers.put(rs.getString(1).toLowerCase(), rs.getString(2) == null ? null : rs.getString(2).toLowerCase());
			rs.close();
			for (String t : supers.keySet())
				own.put(t, new ArrayList<AttrDef>());
			rs = st.executeQuery("select type_name, attr_name, data_type, is_repeating from dm_attr_def order by type_name, attr_index");
			while (rs.next()) {
				String t = rs.getString(1).toLowerCase();
				List<AttrDef> l = own.get(t);
				if (l != null)
					l.add(new AttrDef(rs.getString(2), rs.getInt(3), rs.getBoolean(4), t));
			}
			rs.close();
		} finally {
			st.close();
		}
		for (String t : supers.keySet()) {
			List<AttrDef> l = new ArrayList<AttrDef>();
			for (String a : chain(t))
				l.addAll(own.get(a));
			all.put(t, l);
		}
	}

	public boolean isType(String name) {
		return name != null && supers.containsKey(name.toLowerCase());
	}

	public String superType(String name) {
		return supers.get(name.toLowerCase());
	}

	public List<String> chain(String name) {
		List<String> l = new ArrayList<String>();
		String t = name == null ? null : name.toLowerCase();
		while (t != null && supers.containsKey(t)) {
			l.add(0, t);
			t = supers.get(t);
		}
		return l;
	}

	/** Root types, in registry order. */
	public List<String> roots() {
		List<String> l = new ArrayList<String>();
		for (Map.Entry<String, String> e : supers.entrySet())
			if (e.getValue() == null)
				l.add(e.getKey());
		return l;
	}

	public List<AttrDef> attrs(String type) {
		List<AttrDef> l = all.get(type.toLowerCase());
		return l == null ? new ArrayList<AttrDef>() : l;
	}

	/** The type's own attributes. */
	public List<AttrDef> ownAttrs(String type) {
		List<AttrDef> l = own.get(type.toLowerCase());
		return l == null ? new ArrayList<AttrDef>() : l;
	}

	public AttrDef attr(String type, String attrName) {
		String n = attrName.toLowerCase();
		for (AttrDef a : attrs(type))
			if (a.name.equals(n))
				return a;
		return null;
	}

	public boolean isSubtypeOf(String type, String ancestor) {
		return chain(type).contains(ancestor.toLowerCase());
	}

	public static void createType(Connection c, String name, String superName, List<AttrDef> ownAttrs) throws SQLException {
		name = name.toLowerCase();
		superName = superName == null ? null : superName.toLowerCase();
		PreparedStatement ps = c.prepareStatement("insert into dm_type_def(type_name, super_name) values (?, ?)");
		ps.setString(1, name);
		ps.setString(2, superName);
		ps.executeUpdate();
		ps.close();
		List<AttrDef> attrs = new ArrayList<AttrDef>(ownAttrs);
		if (superName == null) {
			boolean hasType = false, hasVstamp = false;
			for (AttrDef a : attrs) {
				hasType |= a.name.equals("r_object_type");
				hasVstamp |= a.name.equals("i_vstamp");
			}
			if (!hasVstamp)
				attrs.add(0, new AttrDef("i_vstamp", 1, false, name));
			if (!hasType)
				attrs.add(0, new AttrDef("r_object_type", 2, false, name));
		}
		ps = c.prepareStatement("insert into dm_attr_def(type_name, attr_name, data_type, is_repeating, attr_length, attr_index) values (?, ?, ?, ?, ?, ?)");
		StringBuffer s = new StringBuffer("create table " + Store.q(name + "_s") + " (r_object_id varchar(16) primary key");
		StringBuffer r = new StringBuffer("create table " + Store.q(name + "_r") + " (r_object_id varchar(16), i_position int");
		int i = 0;
		for (AttrDef a : attrs) {
			ps.setString(1, name);
			ps.setString(2, a.name);
			ps.setInt(3, a.dataType);
			ps.setBoolean(4, a.repeating);
			ps.setInt(5, 0);
			ps.setInt(6, i++);
			ps.executeUpdate();
			if (a.repeating)
				r.append(", " + Store.q(a.name) + " " + sqlType(a.dataType));
			else if (name.equals("dm_group") && a.name.equals("group_name") || name.equals("dm_user") && a.name.equals("user_name")) // unique, group names in any case, as on the server
				s.append(", " + Store.q(a.name) + (name.equals("dm_group") ? " varchar_ignorecase" : " varchar") + singleDefault(a.dataType) + " unique");
			else
				s.append(", " + Store.q(a.name) + " " + sqlType(a.dataType) + singleDefault(a.dataType));
		}
		ps.close();
		s.append(")");
		r.append(", primary key(r_object_id, i_position))");
		Statement st = c.createStatement();
		st.executeUpdate(s.toString());
		st.executeUpdate(r.toString());
		st.close();
		invalidate(c);
	}

	static String sqlType(int t) {
		switch (t) {
		case 0: return "boolean";
		case 1: return "int";
		case 3: return "varchar(16)";
		case 4: return "timestamp";
		case 5: return "double";
		default: return "varchar";
		}
	}

	private static String singleDefault(int t) {
		switch (t) {
		case 0: return " not null default false";
		case 1: return " not null default 0";
		case 3: return " not null default '0000000000000000'";
		case 4: return " null";
		case 5: return " not null default 0";
		default: return " not null default ''";
		}
	}
}
