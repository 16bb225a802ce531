/* Stand-in for the repository client API (com.seldevia.*): executes one DQL statement on the H2 storage of a docbase. */
package com.seldevia.fc.client.impl.dql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;

import com.seldevia.fc.client.impl.dql.DqlParser.From;
import com.seldevia.fc.client.impl.dql.DqlParser.Node;
import com.seldevia.fc.client.impl.dql.DqlParser.Select;
import com.seldevia.fc.client.impl.session.StrongSessionHandle;
import com.seldevia.fc.client.impl.store.AttrDef;
import com.seldevia.fc.client.impl.store.ObjectData;
import com.seldevia.fc.client.impl.store.Store;
import com.seldevia.fc.client.impl.store.TypeCatalog;

public final class DqlEngine {

	private final Connection c;
	private final String user;
	private final DqlParser p;
	private final SelectSql ss;

	/* one SET / APPEND of an object statement */
	private static final class Assign {
		String attr;
		int index = -1;
		boolean append;
		Node value;
	}

	private DqlEngine(Connection c, String user, DqlParser p) throws SQLException {
		this.c = c;
		this.user = user;
		this.p = p;
		this.ss = new SelectSql(c, user);
	}

	public static DqlResult execute(Connection c, String userName, String dql) throws SQLException {
		String q = dql.trim();
		while (q.endsWith(";"))
			q = q.substring(0, q.length() - 1).trim();
		String[] words = q.toLowerCase().split("[\\s(]+", 3);
		String w = words[0];
		String w1 = words.length > 1 ? words[1] : "";
		if (w.equals("create") && (w1.equals("table") || w1.equals("view") || w1.equals("or") || w1.equals("sequence")
				|| w1.equals("index") || w1.equals("schema") || w1.equals("unique") || w1.equals("memory") || w1.equals("cached") || w1.equals("trigger"))
				|| w.equals("alter") && !w1.equals("group") || w.equals("drop"))
			return passthrough(c, q);
		DqlParser p = new DqlParser(q);
		DqlEngine e = new DqlEngine(c, userName, p);
		DqlResult r;
		if (w.equals("select"))
			r = e.ss.run(p.parseSelect());
		else if (w.equals("create") && w1.equals("type"))
			r = e.createType();
		else if (w.equals("create"))
			r = e.createObject();
		else if (w.equals("update"))
			r = e.update();
		else if (w.equals("insert"))
			r = e.insert();
		else if (w.equals("delete"))
			r = e.delete();
		else if (w.equals("change"))
			r = e.change();
		else if (w.equals("alter"))
			r = e.alterGroup();
		else if (w.equals("execute"))
			r = e.executeMethod();
		else
			throw p.error("unsupported statement");
		if (!p.atEnd())
			throw p.error("unexpected text");
		return r;
	}

	private static DqlResult passthrough(Connection c, String sql) throws SQLException {
		Statement st = c.createStatement();
		try {
			st.execute(sql);
			return DqlResult.single("result", 1, Integer.valueOf(Math.max(st.getUpdateCount(), 0)));
		} finally {
			st.close();
		}
	}

	/* ---- values ---- */

	private Object eval(Node n) throws SQLException {
		switch (n.kind) {
		case DqlParser.LIT_STR:
		case DqlParser.LIT_NUM:
		case DqlParser.LIT_BOOL:
		case DqlParser.DATE:
			return n.value;
		case DqlParser.NULLSTR:
			return "";
		case DqlParser.NULL:
		case DqlParser.NULLDATE:
			return null;
		case DqlParser.USER:
			return user;
		default:
			Statement st = c.createStatement();
			try {
				ResultSet rs = st.executeQuery("select " + ss.emit(n, new SelectSql.Scope()));
				rs.next();
				Object v = rs.getObject(1);
				return v instanceof Date ? new Date(((Date) v).getTime()) : v;
			} finally {
				st.close();
			}
		}
	}

	private static Object toAttr(Object v, int type) {
		if (type == 4) {
			if (v instanceof Date)
				return v;
			return v == null ? null : DqlParser.parseDate(v.toString(), null);
		}
		return SelectSql.convert(v, type);
	}

	private Vector<Assign> assigns(boolean create) throws SQLException {
		Vector<Assign> l = new Vector<Assign>();
		boolean first = true;
		while (true) {
			if (!first && !p.acceptSym(","))
				break;
			first = false;
			Assign a = new Assign();
			if (create && p.acceptWord("link")) {
				a.attr = "#link";
				a.value = new Node(DqlParser.LIT_STR);
				a.value.value = p.string();
				l.add(a);
				continue;
			}
			if (p.acceptWord("append"))
				a.append = true;
			else if (!p.acceptWord("set") && l.isEmpty())
				throw p.error("expected SET");
			a.attr = p.name();
			if (p.acceptSym("[")) {
				a.index = Integer.parseInt(p.text(0));
				p.skip();
				p.expectSym("]");
			}
			p.expectSym("=");
			a.value = p.parseExpr();
			l.add(a);
		}
		return l;
	}

	private void apply(ObjectData o, Vector<Assign> l) throws SQLException {
		TypeCatalog cat = ss.cat;
		for (int i = 0; i < l.size(); i++) {
			Assign a = l.get(i);
			if (a.attr.equals("#link")) {
				String path = (String) a.value.value;
				if (path.length() > 1 && path.endsWith("/"))
					path = path.substring(0, path.length() - 1);
				String owner = cat.attr("dm_folder", "r_folder_path").ownerType;
				String fid = Store.string(c, "select r_object_id from " + Store.q(owner + "_r") + " where r_folder_path = ?", path);
				if (fid == null)
					throw new SQLException("DQL: no folder " + path);
				list(o, "i_folder_id").add(fid);
				continue;
			}
			AttrDef d = cat.attr(o.type, a.attr);
			if (d == null)
				throw new SQLException("DQL: type " + o.type + " has no attribute " + a.attr);
			Object v = toAttr(eval(a.value), d.dataType);
			if (!d.repeating) {
				o.single.put(d.name, v);
				continue;
			}
			List<Object> vals = list(o, d.name);
			if (a.append) {
				vals.add(v);
				continue;
			}
			int idx = a.index < 0 ? 0 : a.index;
			while (vals.size() < idx)
				vals.add(Store.unset(d.dataType));
			if (idx < vals.size())
				vals.set(idx, v);
			else
				vals.add(v);
		}
	}

	private static List<Object> list(ObjectData o, String name) {
		List<Object> l = o.repeating.get(name);
		if (l == null) {
			l = new ArrayList<Object>();
			o.repeating.put(name, l);
		}
		return l;
	}

	/* ---- object statements ---- */

	/* <type> [(all)] OBJECT[S] ... [WHERE]: the ids it matches */
	private From objectTarget() throws SQLException {
		From f = new From();
		f.name = p.name();
		f.alias = f.name;
		f.all = p.acceptAll();
		if (!p.acceptWord("objects"))
			p.expectWord("object");
		return f;
	}

	private Vector<String> ids(From f, Node where) throws SQLException {
		Select sel = new Select();
		sel.items.add(SelectSql.col(null, "r_object_id"));
		sel.aliases.add(null);
		sel.from.add(f);
		sel.where = where;
		return new Vector<String>(new LinkedHashSet<String>(Store.strings(c, ss.build(sel, null, false, false).sql)));
	}

	private DqlResult updateObjects() throws SQLException {
		From f = objectTarget();
		Vector<Assign> l = assigns(false);
		Node where = p.acceptWord("where") ? p.parseExpr() : null;
		Vector<String> ids = ids(f, where);
		for (int i = 0; i < ids.size(); i++) {
			ObjectData o = Store.load(c, ids.get(i));
			apply(o, l);
			Store.update(c, o);
		}
		return DqlResult.single("objects_updated", 1, Integer.valueOf(ids.size()));
	}

	private DqlResult change() throws SQLException {
		p.expectWord("change");
		From f = objectTarget();
		p.expectWord("to");
		String to = p.name();
		Node where = p.acceptWord("where") ? p.parseExpr() : null;
		if (!ss.cat.isType(to))
			throw new SQLException("DQL: unknown type " + to);
		Vector<String> ids = ids(f, where);
		for (int i = 0; i < ids.size(); i++) {
			ObjectData o = Store.load(c, ids.get(i));
			ObjectData n = Store.newObject(c, to, user);
			n.id = o.id;
			for (Iterator<String> k = n.single.keySet().iterator(); k.hasNext();) {
				String a = k.next();
				if (o.single.containsKey(a))
					n.single.put(a, o.single.get(a));
			}
			for (Iterator<String> k = n.repeating.keySet().iterator(); k.hasNext();) {
				String a = k.next();
				if (o.repeating.containsKey(a))
					n.repeating.put(a, o.repeating.get(a));
			}
			n.single.put("r_object_type", n.type);
			Object vs = o.single.get("i_vstamp");
			n.single.put("i_vstamp", Integer.valueOf((vs instanceof Integer ? ((Integer) vs).intValue() : 0) + 1));
			Store.delete(c, o.id);
			Store.insert(c, n);
		}
		return DqlResult.single("objects_changed", 1, Integer.valueOf(ids.size()));
	}

	private DqlResult deleteObjects() throws SQLException {
		From f = objectTarget();
		Node where = p.acceptWord("where") ? p.parseExpr() : null;
		Vector<String> ids = ids(f, where);
		for (int i = 0; i < ids.size(); i++)
			Store.delete(c, ids.get(i));
		return DqlResult.single("objects_deleted", 1, Integer.valueOf(ids.size()));
	}

	private DqlResult createObject() throws SQLException {
		p.expectWord("create");
		String type = p.name();
		if (!p.acceptWord("objects"))
			p.expectWord("object");
		if (!ss.cat.isType(type))
			throw new SQLException("DQL: unknown type " + type);
		ObjectData o = Store.newObject(c, type, user);
		if (!p.atEnd())
			apply(o, assigns(true));
		if (ss.cat.isSubtypeOf(o.type, "dm_folder") && list(o, "r_folder_path").isEmpty())
			folderPaths(o);
		Store.insert(c, o);
		if (ss.cat.isSubtypeOf(o.type, "dm_group"))
			Store.recomputeGroups(c);
		return DqlResult.single("object_created", 3, o.id);
	}

	/* a new folder's paths: under each folder it is linked to, else a cabinet */
	private void folderPaths(ObjectData o) throws SQLException {
		List<Object> paths = list(o, "r_folder_path");
		String name = String.valueOf(o.single.get("object_name"));
		List<Object> parents = list(o, "i_folder_id");
		if (parents.isEmpty()) {
			paths.add("/" + name);
			return;
		}
		for (int i = 0; i < parents.size(); i++) {
			ObjectData f = Store.load(c, (String) parents.get(i));
			List<Object> pp = f == null ? null : f.repeating.get("r_folder_path");
			for (int k = 0; pp != null && k < pp.size(); k++)
				paths.add(pp.get(k) + "/" + name);
		}
	}

	private DqlResult createType() throws SQLException {
		p.expectWord("create");
		p.expectWord("type");
		String name = p.name();
		List<AttrDef> attrs = new ArrayList<AttrDef>();
		if (p.acceptSym("(") && !p.acceptSym(")")) {
			do {
				String a = p.name();
				String t = p.name();
				int type;
				if (t.equals("boolean"))
					type = 0;
				else if (t.equals("integer") || t.equals("int") || t.equals("smallint"))
					type = 1;
				else if (t.equals("id"))
					type = 3;
				else if (t.equals("date") || t.equals("time"))
					type = 4;
				else if (t.equals("double") || t.equals("float"))
					type = 5;
				else if (t.equals("string") || t.equals("char") || t.equals("varchar"))
					type = 2;
				else
					throw p.error("unknown attribute type " + t);
				if (p.acceptSym("(")) {
					p.skip();
					p.expectSym(")");
				}
				boolean rep = false;
				while (p.kind(0) == DqlParser.ID) {
					if (p.text(0).equals("repeating"))
						rep = true;
					p.name();
				}
				attrs.add(new AttrDef(a, type, rep, name));
			} while (p.acceptSym(","));
			p.expectSym(")");
		}
		String sup = null;
		if (p.acceptWord("with")) {
			p.expectWord("supertype");
			sup = p.name();
			if (sup.equals("null"))
				sup = null;
		}
		if (sup != null && !ss.cat.isType(sup))
			throw new SQLException("DQL: unknown supertype " + sup);
		TypeCatalog.createType(c, name, sup, attrs);
		return DqlResult.single("type_created", 2, name);
	}

	/* ---- registered tables ---- */

	private String table() throws SQLException {
		String n = p.name();
		if (n.equals("dm_dbo") && p.acceptSym("."))
			n = p.name();
		return n;
	}

	private SelectSql.Item tableItem(String name) throws SQLException {
		From f = new From();
		f.name = name;
		f.dbo = true;
		f.alias = name;
		return ss.makeItem(f);
	}

	private String value(Node v, int type, SelectSql.Scope sc) throws SQLException {
		if (type == 4 && v.kind == DqlParser.LIT_STR) {
			Date d = DqlParser.parseDate((String) v.value, null);
			if (d != null)
				return SelectSql.timestamp(d);
		}
		return ss.operand(v, type, sc);
	}

	private static boolean isEmptyString(Node v) {
		return v.kind == DqlParser.LIT_STR && ((String) v.value).length() == 0;
	}

	private DqlResult update() throws SQLException {
		p.expectWord("update");
		int save = p.pos();
		String n = p.name();
		if (!n.equals("dm_dbo") && ss.cat.isType(n)) {
			p.reset(save);
			return updateObjects();
		}
		p.reset(save);
		String name = table();
		SelectSql.Item it = tableItem(name);
		SelectSql.Scope sc = new SelectSql.Scope();
		sc.items.add(it);
		if (!p.isWord(0, "set") && p.kind(0) == DqlParser.ID)
			it.f.alias = p.name();
		p.expectWord("set");
		StringBuffer sql = new StringBuffer("update dm_dbo.").append(Store.q(name)).append(" ").append(it.sa).append(" set ");
		boolean first = true;
		do {
			if (!first)
				p.acceptWord("set");
			String col = p.name();
			p.expectSym("=");
			Node v = p.parseExpr();
			Integer t = it.cols.get(col);
			if (t == null)
				throw new SQLException("DQL: " + name + " has no column " + col);
			sql.append(first ? "" : ", ").append(Store.q(col)).append(" = ");
			if (isEmptyString(v) && t.intValue() != 2)
				sql.append("DEFAULT");
			else
				sql.append(value(v, t.intValue(), sc));
			first = false;
		} while (p.acceptSym(","));
		if (p.acceptWord("where"))
			sql.append(" where ").append(ss.emit(p.parseExpr(), sc));
		return DqlResult.single("rows_updated", 1, Integer.valueOf(executeUpdate(sql.toString())));
	}

	private DqlResult insert() throws SQLException {
		p.expectWord("insert");
		p.expectWord("into");
		String name = table();
		SelectSql.Item it = tableItem(name);
		Vector<String> cols = new Vector<String>();
		if (p.acceptSym("(")) {
			do {
				cols.add(p.name());
			} while (p.acceptSym(","));
			p.expectSym(")");
		} else {
			cols.addAll(it.cols.keySet());
		}
		StringBuffer names = new StringBuffer();
		StringBuffer vals = new StringBuffer();
		if (p.isWord(0, "select")) {
			for (int i = 0; i < cols.size(); i++)
				names.append(i > 0 ? ", " : "").append(Store.q(cols.get(i)));
			String sql = "insert into dm_dbo." + Store.q(name) + " (" + names + ") " + ss.build(p.parseSelect(), null, false, false).sql;
			return DqlResult.single("rows_inserted", 1, Integer.valueOf(executeUpdate(sql)));
		}
		p.expectWord("values");
		SelectSql.Scope sc = new SelectSql.Scope();
		int count = 0;
		do {
			p.expectSym("(");
			names.setLength(0);
			vals.setLength(0);
			int i = 0;
			do {
				Node v = p.parseExpr();
				if (i >= cols.size())
					throw new SQLException("DQL: more values than columns for " + name);
				String col = cols.get(i++);
				Integer t = it.cols.get(col);
				if (t == null)
					throw new SQLException("DQL: " + name + " has no column " + col);
				if (isEmptyString(v) && t.intValue() != 2)
					continue;
				names.append(names.length() > 0 ? ", " : "").append(Store.q(col));
				vals.append(vals.length() > 0 ? ", " : "").append(value(v, t.intValue(), sc));
			} while (p.acceptSym(","));
			p.expectSym(")");
			count += executeUpdate("insert into dm_dbo." + Store.q(name) + " (" + names + ") values (" + vals + ")");
		} while (p.acceptSym(","));
		return DqlResult.single("rows_inserted", 1, Integer.valueOf(count));
	}

	private DqlResult delete() throws SQLException {
		p.expectWord("delete");
		if (!p.isWord(0, "from") && ss.cat.isType(p.text(0)))
			return deleteObjects();
		p.expectWord("from");
		String name = table();
		SelectSql.Item it = tableItem(name);
		SelectSql.Scope sc = new SelectSql.Scope();
		sc.items.add(it);
		if (!p.isWord(0, "where") && p.kind(0) == DqlParser.ID)
			it.f.alias = p.name();
		StringBuffer sql = new StringBuffer("delete from dm_dbo.").append(Store.q(name)).append(" ").append(it.sa);
		if (p.acceptWord("where"))
			sql.append(" where ").append(ss.emit(p.parseExpr(), sc));
		return DqlResult.single("rows_deleted", 1, Integer.valueOf(executeUpdate(sql.toString())));
	}

	private int executeUpdate(String sql) throws SQLException {
		Statement st = c.createStatement();
		try {
			return st.executeUpdate(sql);
		} finally {
			st.close();
		}
	}

	/* ---- groups and methods ---- */

	private DqlResult alterGroup() throws SQLException {
		p.expectWord("alter");
		p.expectWord("group");
		String group = p.kind(0) == DqlParser.STR ? p.string() : p.name();
		boolean add = p.acceptWord("add");
		if (!add)
			p.expectWord("drop");
		Vector<String> members = new Vector<String>();
		do {
			members.add(p.kind(0) == DqlParser.STR ? p.string() : p.name());
		} while (p.acceptSym(","));
		String owner = ss.cat.attr("dm_group", "group_name").ownerType;
		PreparedStatement ps = c.prepareStatement("select r_object_id from " + Store.q(owner + "_s") + " where group_name = ?");
		LinkedHashMap<String, Boolean> isGroup = new LinkedHashMap<String, Boolean>();
		String gid = null;
		try {
			ps.setString(1, group);
			ResultSet rs = ps.executeQuery();
			if (rs.next())
				gid = rs.getString(1);
			rs.close();
			for (int i = 0; i < members.size(); i++) {
				ps.setString(1, members.get(i));
				rs = ps.executeQuery();
				isGroup.put(members.get(i), Boolean.valueOf(rs.next()));
				rs.close();
			}
		} finally {
			ps.close();
		}
		if (gid == null)
			throw new SQLException("DQL: no group " + group);
		ObjectData g = Store.load(c, gid);
		List<Object> users = list(g, "users_names");
		List<Object> groups = list(g, "groups_names");
		for (int i = 0; i < members.size(); i++) {
			String m = members.get(i);
			if (add) {
				List<Object> l = isGroup.get(m).booleanValue() ? groups : users;
				if (!l.contains(m))
					l.add(m);
			} else {
				while (users.remove(m))
					;
				while (groups.remove(m))
					;
			}
		}
		Store.update(c, g);
		Store.recomputeGroups(c);
		return DqlResult.single("result", 0, Boolean.TRUE);
	}

	private DqlResult executeMethod() throws SQLException {
		p.expectWord("execute");
		String m = p.name();
		// The method's arguments are skipped unread, so any argument has no effect, whereas the
		// real repository server passes them to the method it runs.
		while (!p.atEnd())
			p.skip();
		// do_method starts nothing here and always answers with one row holding a return value of
		// 0 and no launch failure, unlike the real server, which launches the named method and
		// reports its actual outcome.
		if (m.equals("do_method")) {
			DqlResult r = new DqlResult();
			r.addColumn("method_return_val", 1, false);
			r.addColumn("launch_failed", 0, false);
			r.addRow(Integer.valueOf(0), Boolean.FALSE);
			return r;
		}
		DqlResult r = new DqlResult();
		if (m.equals("show_sessions")) {
			r.addColumn("session", 3, false);
			r.addColumn("user_name", 2, false);
			r.addColumn("client_host", 2, false);
			for (String[] s : StrongSessionHandle.openSessions())
				r.addRow((Object[]) s);
		} else {
			// Any other method name runs nothing and gives only a boolean result column with no
			// rows, whereas the real server carries out the administrative method it names.
			r.addColumn("result", 0, false);
		}
		return r;
	}
}
