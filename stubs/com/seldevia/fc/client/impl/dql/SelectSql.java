/* Stand-in for the repository client API (com.seldevia.*): translates a parsed DQL SELECT to H2 SQL and reads its result. */
package com.seldevia.fc.client.impl.dql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;

import com.seldevia.fc.client.impl.dql.DqlParser.From;
import com.seldevia.fc.client.impl.dql.DqlParser.Node;
import com.seldevia.fc.client.impl.dql.DqlParser.Select;
import com.seldevia.fc.client.impl.store.AttrDef;
import com.seldevia.fc.client.impl.store.Store;
import com.seldevia.fc.client.impl.store.TypeCatalog;
import com.seldevia.fc.common.DfId;

final class SelectSql {
	final Connection c;
	final String user;
	final TypeCatalog cat;
	private int seq;
	private final HashMap<String, LinkedHashMap<String, Integer>> tables = new HashMap<String, LinkedHashMap<String, Integer>>();

	/* the ANY predicate being emitted: references to its item's repeating attributes go to anyAlias */
	private Item anyItem;
	private String anyAlias;

	static final class Item {
		From f;
		String sa;
		boolean isType;
		String type;
		List<String> chain;
		LinkedHashMap<String, Integer> cols;
		LinkedHashSet<String> rep = new LinkedHashSet<String>();
		boolean repPos;
		boolean repJoined;
		Vector<String> docIds;
	}

	static final class Scope {
		Scope parent;
		Vector<Item> items = new Vector<Item>();
	}

	static final class Ref {
		Item item;
		String name;
		int kind;	// 0 r_object_id, 1 single attr, 2 repeating attr, 3 i_position, 4 table column
		int type;
		String owner;
	}

	static final class Built {
		String sql;
		Vector<String> names = new Vector<String>();
		Vector<Integer> types = new Vector<Integer>();
		Vector<String> fetch = new Vector<String>();	// object mode: "owner_r.attr" of a repeating column, else null
		int visible;
		Vector<String> docOrder;
		int docCol = -1;
	}

	SelectSql(Connection c, String user) throws SQLException {
		this.c = c;
		this.user = user;
		this.cat = TypeCatalog.get(c);
	}

	/* ---- names ---- */

	LinkedHashMap<String, Integer> tableCols(String name) throws SQLException {
		LinkedHashMap<String, Integer> m = tables.get(name);
		if (m != null)
			return m;
		m = new LinkedHashMap<String, Integer>();
		PreparedStatement ps = c.prepareStatement("select column_name, data_type from information_schema.columns"
				+ " where table_schema = 'DM_DBO' and table_name = ? order by ordinal_position");
		try {
			ps.setString(1, name.toUpperCase());
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				m.put(rs.getString(1).toLowerCase(), Integer.valueOf(typeOfSqlName(rs.getString(2))));
		} finally {
			ps.close();
		}
		if (m.isEmpty())
			throw new SQLException("DQL: no type or registered table named " + name);
		tables.put(name, m);
		return m;
	}

	static int typeOfSqlName(String t) {
		t = t.toUpperCase();
		if (t.indexOf("BOOL") >= 0)
			return 0;
		if (t.indexOf("TIME") >= 0 || t.equals("DATE"))
			return 4;
		if (t.indexOf("INT") >= 0)
			return 1;
		if (t.indexOf("DOUBLE") >= 0 || t.indexOf("REAL") >= 0 || t.indexOf("FLOAT") >= 0 || t.indexOf("NUMERIC") >= 0
				|| t.indexOf("DECIMAL") >= 0 || t.indexOf("DECFLOAT") >= 0)
			return 5;
		return 2;
	}

	static int typeOfSql(int t) {
		switch (t) {
		case Types.BOOLEAN:
		case Types.BIT:
			return 0;
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
		case Types.BIGINT:
			return 1;
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DECIMAL:
		case Types.NUMERIC:
			return 5;
		case Types.TIMESTAMP:
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return 4;
		default:
			return 2;
		}
	}

	Item makeItem(From f) throws SQLException {
		Item it = new Item();
		it.f = f;
		it.sa = "t" + (++seq);
		if (!f.dbo && cat.isType(f.name)) {
			it.isType = true;
			it.type = f.name;
			it.chain = new ArrayList<String>();
			List<String> ch = cat.chain(f.name);
			for (int i = 0; i < ch.size(); i++)
				it.chain.add(ch.get(i).toLowerCase());
		} else {
			it.cols = tableCols(f.name);
		}
		if (f.docId != null) {
			it.docIds = new Vector<String>();
			it.docIds.add(f.docId);
			components(f.docId, f.descend, it.docIds, new HashSet<String>());
		}
		return it;
	}

	Ref refIn(Item it, String name) {
		Ref r = new Ref();
		r.item = it;
		r.name = name;
		if (it.isType) {
			if (name.equals("r_object_id")) {
				r.kind = 0;
				r.type = 3;
				return r;
			}
			if (name.equals("i_position")) {
				r.kind = 3;
				r.type = 1;
				return r;
			}
			AttrDef d = cat.attr(it.type, name);
			if (d == null)
				return null;
			r.kind = d.repeating ? 2 : 1;
			r.type = d.dataType;
			r.owner = d.ownerType.toLowerCase();
			return r;
		}
		Integer t = it.cols.get(name);
		if (t == null)
			return null;
		r.kind = 4;
		r.type = t.intValue();
		return r;
	}

	Ref resolve(Scope s, String qual, String name) throws SQLException {
		for (Scope sc = s; sc != null; sc = sc.parent) {
			Ref first = null;
			for (int i = 0; i < sc.items.size(); i++) {
				Item it = sc.items.get(i);
				if (qual != null && !qual.equals(it.f.alias) && !qual.equals(it.f.name))
					continue;
				Ref r = refIn(it, name);
				if (qual != null && r == null)
					throw new SQLException("DQL: " + qual + " has no attribute " + name);
				if (r == null)
					continue;
				// an unqualified name is the first item's having it, a sysobject preferred
				// (r_object_type in "from dmr_containment c, c_base_object o": ConcentraUtils.java:504)
				if (qual != null || (it.isType && cat.isSubtypeOf(it.type, "dm_sysobject")))
					return r;
				if (first == null)
					first = r;
			}
			if (first != null)
				return first;
		}
		throw new SQLException("DQL: unknown attribute " + (qual == null ? "" : qual + ".") + name);
	}

	String colSql(Ref r) {
		Item it = r.item;
		switch (r.kind) {
		case 0:
			return it.sa + "_0.r_object_id";
		case 1:
			return it.sa + "_" + it.chain.indexOf(r.owner) + "." + q(r.name);
		case 2:
			if (it == anyItem)
				return anyAlias + "." + q(r.name);
			if (it.rep.contains(r.name))
				return it.sa + "_r." + q(r.name);
			return "(select " + q(r.name) + " from " + q(r.owner + "_r") + " where r_object_id = " + it.sa
					+ "_0.r_object_id and i_position = -1)";
		case 3:
			if (it == anyItem)
				return anyAlias + ".i_position";
			if (it.repJoined)
				return it.sa + "_r.i_position";
			return "-1";
		default:
			return it.sa + "." + q(r.name);
		}
	}

	/* (select r_object_id, i_position, <attrs>) over the item's repeating tables, paired by index */
	String repDerived(Item it, LinkedHashSet<String> names) {
		LinkedHashMap<String, Vector<String>> byOwner = new LinkedHashMap<String, Vector<String>>();
		for (Iterator<String> i = names.iterator(); i.hasNext();) {
			String n = i.next();
			String o = cat.attr(it.type, n).ownerType.toLowerCase();
			Vector<String> v = byOwner.get(o);
			if (v == null) {
				v = new Vector<String>();
				byOwner.put(o, v);
			}
			v.add(n);
		}
		if (byOwner.isEmpty()) {
			for (int k = it.chain.size() - 1; k >= 0; k--) {
				String t = it.chain.get(k);
				List<AttrDef> as = cat.attrs(t);
				for (int j = 0; j < as.size(); j++) {
					AttrDef d = as.get(j);
					if (d.repeating && d.ownerType.equalsIgnoreCase(t))
						return "(select r_object_id, i_position from " + q(t + "_r") + ")";
				}
			}
			return "(select r_object_id, -1 as i_position from " + q(it.chain.get(0) + "_s") + " where 1 = 0)";
		}
		StringBuffer keys = new StringBuffer();
		StringBuffer sel = new StringBuffer("(select k.r_object_id, k.i_position");
		StringBuffer joins = new StringBuffer();
		int j = 0;
		for (Iterator<String> i = byOwner.keySet().iterator(); i.hasNext(); j++) {
			String o = i.next();
			Vector<String> v = byOwner.get(o);
			if (keys.length() > 0)
				keys.append(" union ");
			keys.append("select r_object_id, i_position from ").append(q(o + "_r")).append(" where ");
			for (int n = 0; n < v.size(); n++) {
				if (n > 0)
					keys.append(" or ");
				keys.append(q(v.get(n))).append(" is not null");
				sel.append(", r").append(j).append(".").append(q(v.get(n)));
			}
			joins.append(" left join ").append(q(o + "_r")).append(" r").append(j).append(" on r").append(j)
					.append(".r_object_id = k.r_object_id and r").append(j).append(".i_position = k.i_position");
		}
		sel.append(" from (").append(keys).append(") k").append(joins).append(")");
		return sel.toString();
	}

	/* ---- repeating references ---- */

	/* collects repeating references of the scope's own items outside ANY and sub-selects */
	void collectRep(Node n, Scope s, Vector<String> resultNames) throws SQLException {
		if (n == null)
			return;
		if (n.kind == DqlParser.ANY || n.kind == DqlParser.EXISTS || n.kind == DqlParser.SUBQ)
			return;
		if (n.kind == DqlParser.COL) {
			if (resultNames != null && n.qual == null && resultNames.contains(n.name))
				return;
			Ref r = resolve(s, n.qual, n.name);
			if (s.items.contains(r.item)) {
				if (r.kind == 2)
					r.item.rep.add(r.name);
				else if (r.kind == 3)
					r.item.repPos = true;
			}
			return;
		}
		collectRep(n.a, s, resultNames);
		collectRep(n.b, s, resultNames);
		collectRep(n.c, s, resultNames);
		if (n.list != null)
			for (int i = 0; i < n.list.size(); i++)
				collectRep(n.list.get(i), s, resultNames);
	}

	/* the first item with a repeating reference in n (outside sub-selects) that is not joined per value */
	Item repItem(Node n, Scope s, boolean any) throws SQLException {
		if (n == null || n.kind == DqlParser.EXISTS || n.kind == DqlParser.SUBQ || n.kind == DqlParser.ANY)
			return null;
		if (n.kind == DqlParser.COL) {
			Ref r = resolve(s, n.qual, n.name);
			if ((r.kind == 2 || (any && r.kind == 3)) && r.item != anyItem && (any || !r.item.rep.contains(r.name)))
				return r.item;
			return null;
		}
		Item it = repItem(n.a, s, any);
		if (it == null)
			it = repItem(n.b, s, any);
		if (it == null)
			it = repItem(n.c, s, any);
		if (it == null && n.list != null)
			for (int i = 0; i < n.list.size() && it == null; i++)
				it = repItem(n.list.get(i), s, any);
		return it;
	}

	void repNames(Node n, Scope s, Item it, LinkedHashSet<String> out) throws SQLException {
		if (n == null || n.kind == DqlParser.EXISTS || n.kind == DqlParser.SUBQ)
			return;
		if (n.kind == DqlParser.COL) {
			Ref r = resolve(s, n.qual, n.name);
			if (r.item == it && r.kind == 2)
				out.add(r.name);
			return;
		}
		repNames(n.a, s, it, out);
		repNames(n.b, s, it, out);
		repNames(n.c, s, it, out);
		if (n.list != null)
			for (int i = 0; i < n.list.size(); i++)
				repNames(n.list.get(i), s, it, out);
	}

	/* ---- expressions ---- */

	static String q(String name) {
		return Store.q(name);
	}

	static String quote(String s) {
		StringBuffer sb = new StringBuffer("'");
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '\'')
				sb.append('\'');
			sb.append(ch);
		}
		return sb.append('\'').toString();
	}

	static String timestamp(Date d) {
		return "TIMESTAMP '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(d) + "'";
	}

	int typeOf(Node n, Scope s) {
		if (n.kind != DqlParser.COL)
			return -1;
		try {
			return resolve(s, n.qual, n.name).type;
		} catch (SQLException e) {
			return -1;
		}
	}

	static boolean isLiteral(Node n) {
		return n.kind == DqlParser.LIT_NUM || n.kind == DqlParser.LIT_STR || n.kind == DqlParser.LIT_BOOL;
	}

	static boolean truth(Object v) {
		if (v instanceof Boolean)
			return ((Boolean) v).booleanValue();
		if (v instanceof Number)
			return ((Number) v).doubleValue() != 0;
		String s = String.valueOf(v).trim().toLowerCase();
		return s.equals("1") || s.equals("true") || s.equals("t") || s.equals("y") || s.equals("yes");
	}

	/* a literal written against a boolean column becomes TRUE/FALSE */
	String operand(Node n, int otherType, Scope s) throws SQLException {
		if (otherType == 0 && isLiteral(n))
			return truth(n.value) ? "TRUE" : "FALSE";
		return emit(n, s);
	}

	String emit(Node n, Scope s) throws SQLException {
		switch (n.kind) {
		case DqlParser.COL:
			return colSql(resolve(s, n.qual, n.name));
		case DqlParser.LIT_STR:
			return quote((String) n.value);
		case DqlParser.LIT_NUM:
			return n.text;
		case DqlParser.LIT_BOOL:
			return ((Boolean) n.value).booleanValue() ? "TRUE" : "FALSE";
		case DqlParser.NULLSTR:
			return "''";
		case DqlParser.NULLDATE:
		case DqlParser.NULL:
			return "NULL";
		case DqlParser.USER:
			return quote(user);
		case DqlParser.DATE:
			return timestamp((Date) n.value);
		case DqlParser.STAR:
			return "*";
		case DqlParser.FUNC: {
			StringBuffer sb = new StringBuffer(n.op).append("(");
			if (n.flag)
				sb.append("DISTINCT ");
			for (int i = 0; i < n.list.size(); i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(emit(n.list.get(i), s));
			}
			return sb.append(")").toString();
		}
		case DqlParser.BIN:
			return "(" + emit(n.a, s) + " " + n.op + " " + emit(n.b, s) + ")";
		case DqlParser.NEG:
			return "(-" + emit(n.a, s) + ")";
		case DqlParser.AND:
			return "(" + emit(n.a, s) + " AND " + emit(n.b, s) + ")";
		case DqlParser.OR:
			return "(" + emit(n.a, s) + " OR " + emit(n.b, s) + ")";
		case DqlParser.NOT:
			return "(NOT " + emit(n.a, s) + ")";
		case DqlParser.ANY: {
			Item it = repItem(n.a, s, true);
			if (it == null)
				return n.not ? "(NOT " + emit(n.a, s) + ")" : emit(n.a, s);
			return anyOver(n.a, it, n.not, s);
		}
		case DqlParser.EXISTS:
			return (n.not ? "NOT " : "") + "EXISTS (" + build(n.sub, s, false, true).sql + ")";
		case DqlParser.SUBQ:
			return "(" + build(n.sub, s, false, false).sql + ")";
		case DqlParser.FOLDER:
			return folder(n, s);
		default: {
			Item it = repItem(n, s, false);
			if (it != null)
				return anyOver(n, it, false, s);
			return predicate(n, s);
		}
		}
	}

	String anyOver(Node p, Item it, boolean not, Scope s) throws SQLException {
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		repNames(p, s, it, names);
		String al = "a" + (++seq);
		Item saveItem = anyItem;
		String saveAlias = anyAlias;
		anyItem = it;
		anyAlias = al;
		String pred;
		try {
			pred = emit(p, s);
		} finally {
			anyItem = saveItem;
			anyAlias = saveAlias;
		}
		return (not ? "NOT " : "") + "EXISTS (select 1 from " + repDerived(it, names) + " " + al + " where " + al
				+ ".r_object_id = " + it.sa + "_0.r_object_id and " + pred + ")";
	}

	String predicate(Node n, Scope s) throws SQLException {
		switch (n.kind) {
		case DqlParser.CMP: {
			boolean nb = n.b.kind == DqlParser.NULL || n.b.kind == DqlParser.NULLDATE;
			boolean na = n.a.kind == DqlParser.NULL || n.a.kind == DqlParser.NULLDATE;
			if ((na || nb) && (n.op.equals("=") || n.op.equals("<>")))
				return "(" + emit(nb ? n.a : n.b, s) + (n.op.equals("=") ? " IS NULL)" : " IS NOT NULL)");
			return "(" + operand(n.a, typeOf(n.b, s), s) + " " + n.op + " " + operand(n.b, typeOf(n.a, s), s) + ")";
		}
		case DqlParser.ISNULL: {
			String a = emit(n.a, s);
			if (n.op.equals("nullstring"))
				return n.not ? "(" + a + " <> '' AND " + a + " IS NOT NULL)" : "(" + a + " = '' OR " + a + " IS NULL)";
			return "(" + a + (n.not ? " IS NOT NULL)" : " IS NULL)");
		}
		case DqlParser.IN: {
			StringBuffer sb = new StringBuffer("(").append(emit(n.a, s)).append(n.not ? " NOT IN (" : " IN (");
			if (n.sub != null) {
				sb.append(build(n.sub, s, false, false).sql);
			} else {
				int t = typeOf(n.a, s);
				for (int i = 0; i < n.list.size(); i++) {
					if (i > 0)
						sb.append(", ");
					sb.append(operand(n.list.get(i), t, s));
				}
			}
			return sb.append("))").toString();
		}
		case DqlParser.LIKE:
			return "(" + emit(n.a, s) + (n.not ? " NOT LIKE " : " LIKE ") + emit(n.b, s)
					+ (n.c != null ? " ESCAPE " + emit(n.c, s) : "") + ")";
		case DqlParser.BETWEEN:
			return "(" + emit(n.a, s) + (n.not ? " NOT BETWEEN " : " BETWEEN ") + emit(n.b, s) + " AND " + emit(n.c, s) + ")";
		default:
			throw new SQLException("DQL: unsupported expression");
		}
	}

	String folder(Node n, Scope s) throws SQLException {
		Item it = null;
		for (int i = 0; i < s.items.size() && it == null; i++)
			if (s.items.get(i).isType)
				it = s.items.get(i);
		if (it == null)
			throw new SQLException("DQL: FOLDER needs a sysobject type");
		String path = n.text;
		if (path.length() > 1 && path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		String fx = "f" + (++seq);
		String fp = "f" + (++seq);
		String cond = fp + ".r_folder_path = " + quote(path);
		if (n.flag)
			cond = "(" + cond + " OR LEFT(" + fp + ".r_folder_path, " + (path.length() + 1) + ") = " + quote(path + "/") + ")";
		String fidOwner = cat.attr("dm_sysobject", "i_folder_id").ownerType.toLowerCase();
		String pathOwner = cat.attr("dm_folder", "r_folder_path").ownerType.toLowerCase();
		return "EXISTS (select 1 from " + q(fidOwner + "_r") + " " + fx + " where " + fx + ".r_object_id = " + it.sa
				+ "_0.r_object_id and " + fx + ".i_folder_id in (select " + fp + ".r_object_id from " + q(pathOwner + "_r") + " " + fp
				+ " where " + cond + "))";
	}

	/* ---- virtual documents ---- */

	/* the resolved components of parent in order_no order, each followed by its own when descending */
	void components(String parent, boolean descend, Vector<String> out, HashSet<String> path) throws SQLException {
		if (!path.add(parent))
			return;
		String cont = cat.attr("dmr_containment", "parent_id").ownerType.toLowerCase();
		String chron = cat.attr("dm_sysobject", "i_chronicle_id").ownerType.toLowerCase();
		String labels = cat.attr("dm_sysobject", "r_version_label").ownerType.toLowerCase();
		Vector<String> comps = new Vector<String>();
		Vector<String> labs = new Vector<String>();
		PreparedStatement ps = c.prepareStatement("select component_id, version_label from " + q(cont + "_s")
				+ " where parent_id = ? order by order_no");
		try {
			ps.setString(1, parent);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				comps.add(rs.getString(1));
				labs.add(rs.getString(2));
			}
		} finally {
			ps.close();
		}
		ps = c.prepareStatement("select s.r_object_id from " + q(chron + "_s") + " s, " + q(labels + "_r") + " r where r.r_object_id = s.r_object_id"
				+ " and s.i_chronicle_id = ? and r.r_version_label = ?");
		try {
			for (int i = 0; i < comps.size(); i++) {
				String label = labs.get(i) == null || labs.get(i).trim().length() == 0 ? "CURRENT" : labs.get(i).trim();
				ps.setString(1, comps.get(i));
				ps.setString(2, label);
				ResultSet rs = ps.executeQuery();
				String id = rs.next() ? rs.getString(1) : null;
				rs.close();
				if (id == null || id.equals(parent))
					continue;
				out.add(id);
				if (descend)
					components(id, true, out, path);
			}
		} finally {
			ps.close();
		}
		path.remove(parent);
	}

	/* ---- SELECT ---- */

	static String dqlText(Node n) {
		switch (n.kind) {
		case DqlParser.COL:
			return n.name;
		case DqlParser.LIT_STR:
			return (String) n.value;
		case DqlParser.LIT_NUM:
			return n.text;
		case DqlParser.STAR:
			return "*";
		case DqlParser.USER:
			return "user";
		case DqlParser.FUNC: {
			StringBuffer sb = new StringBuffer(n.op).append("(");
			if (n.flag)
				sb.append("distinct ");
			for (int i = 0; i < n.list.size(); i++) {
				if (i > 0)
					sb.append(",");
				sb.append(dqlText(n.list.get(i)));
			}
			return sb.append(")").toString();
		}
		case DqlParser.BIN:
			return dqlText(n.a) + n.op + dqlText(n.b);
		case DqlParser.NEG:
			return "-" + dqlText(n.a);
		default:
			return "expr";
		}
	}

	static Node col(String qual, String name) {
		Node n = new Node(DqlParser.COL);
		n.qual = qual;
		n.name = name;
		return n;
	}

	Built build(Select sel, Scope parent, boolean top, boolean existsOnly) throws SQLException {
		if (!sel.unions.isEmpty())
			return buildUnion(sel, parent);
		Scope sc = new Scope();
		sc.parent = parent;
		for (int i = 0; i < sel.from.size(); i++)
			sc.items.add(makeItem(sel.from.get(i)));
		Vector<Node> items = new Vector<Node>();
		Vector<String> aliases = new Vector<String>();
		if (sel.star) {
			for (int i = 0; i < sc.items.size(); i++) {
				Item it = sc.items.get(i);
				if (it.isType) {
					items.add(col(it.f.alias, "r_object_id"));
					List<AttrDef> as = cat.attrs(it.type);
					for (int j = 0; j < as.size(); j++)
						if (!as.get(j).name.equalsIgnoreCase("r_object_id"))
							items.add(col(it.f.alias, as.get(j).name.toLowerCase()));
				} else {
					for (Iterator<String> k = it.cols.keySet().iterator(); k.hasNext();)
						items.add(col(it.f.alias, k.next()));
				}
			}
			for (int i = 0; i < items.size(); i++)
				aliases.add(null);
		} else {
			items.addAll(sel.items);
			aliases.addAll(sel.aliases);
		}
		Built b = new Built();
		for (int i = 0; i < items.size(); i++)
			b.names.add(aliases.get(i) != null ? aliases.get(i) : dqlText(items.get(i)));
		boolean objectMode = top && !sel.rowBased && b.names.contains("r_object_id");
		if (!objectMode && !existsOnly) {
			for (int i = 0; i < items.size(); i++)
				collectRep(items.get(i), sc, null);
			for (int i = 0; i < sel.orderBy.size(); i++)
				collectRep(sel.orderBy.get(i), sc, b.names);
			for (int i = 0; i < sel.groupBy.size(); i++)
				collectRep(sel.groupBy.get(i), sc, null);
			if (sel.rowBased)
				collectRep(sel.where, sc, null);
			for (int i = 0; i < sc.items.size(); i++) {
				Item it = sc.items.get(i);
				it.repJoined = !it.rep.isEmpty() || it.repPos;
			}
		}
		Vector<String> cols = new Vector<String>();
		if (existsOnly) {
			cols.add("1");
		} else {
			for (int i = 0; i < items.size(); i++) {
				Node n = items.get(i);
				int t = -1;
				String fetch = null;
				String sql;
				if (n.kind == DqlParser.COL) {
					Ref r = resolve(sc, n.qual, n.name);
					t = r.type;
					if (objectMode && r.kind == 2) {
						fetch = r.owner + "_r." + r.name;
						sql = r.item.sa + "_0.r_object_id";
					} else {
						sql = colSql(r);
					}
				} else {
					sql = emit(n, sc);
				}
				cols.add(sql);
				b.types.add(Integer.valueOf(t));
				b.fetch.add(fetch);
			}
		}
		b.visible = cols.size();
		StringBuffer from = new StringBuffer();
		Vector<String> conds = new Vector<String>();
		if (sel.where != null)
			conds.add(emit(sel.where, sc));
		for (int i = 0; i < sc.items.size(); i++) {
			Item it = sc.items.get(i);
			if (i > 0)
				from.append(", ");
			if (!it.isType) {
				from.append("dm_dbo.").append(q(it.f.name)).append(" ").append(it.sa);
				continue;
			}
			from.append(q(it.chain.get(0) + "_s")).append(" ").append(it.sa).append("_0");
			for (int k = 1; k < it.chain.size(); k++)
				from.append(" join ").append(q(it.chain.get(k) + "_s")).append(" ").append(it.sa).append("_").append(k).append(" on ")
						.append(it.sa).append("_").append(k).append(".r_object_id = ").append(it.sa).append("_0.r_object_id");
			if (it.repJoined)
				from.append(" left join ").append(repDerived(it, it.rep)).append(" ").append(it.sa).append("_r on ").append(it.sa)
						.append("_r.r_object_id = ").append(it.sa).append("_0.r_object_id");
			if (!it.f.all && it.docIds == null && cat.isSubtypeOf(it.type, "dm_sysobject"))
				conds.add(colSql(refIn(it, "i_has_folder")) + " = TRUE");
			if (it.docIds != null) {
				StringBuffer in = new StringBuffer(it.sa).append("_0.r_object_id in (");
				for (int k = 0; k < it.docIds.size(); k++)
					in.append(k > 0 ? ", " : "").append(quote(it.docIds.get(k)));
				conds.add(in.append(")").toString());
				if (sel.orderBy.isEmpty() && !existsOnly) {
					b.docOrder = it.docIds;
					b.docCol = cols.size();
					cols.add(it.sa + "_0.r_object_id");
				}
			}
		}
		StringBuffer sql = new StringBuffer("select ");
		if (sel.distinct && !existsOnly)
			sql.append("distinct ");
		for (int i = 0; i < cols.size(); i++)
			sql.append(i > 0 ? ", " : "").append(cols.get(i));
		sql.append(" from ").append(from);
		for (int i = 0; i < conds.size(); i++)
			sql.append(i == 0 ? " where " : " and ").append(conds.get(i));
		if (!sel.groupBy.isEmpty()) {
			sql.append(" group by ");
			for (int i = 0; i < sel.groupBy.size(); i++)
				sql.append(i > 0 ? ", " : "").append(emit(sel.groupBy.get(i), sc));
		}
		if (sel.having != null)
			sql.append(" having ").append(emit(sel.having, sc));
		if (!existsOnly) {
			String order = orderBy(sel, sc, b.names, cols, b.visible, objectMode);
			if (top && !sel.distinct && sel.groupBy.isEmpty() && !aggregate(items)) {
				// values of one object in index order
				for (int i = 0; i < sc.items.size(); i++) {
					Item it = sc.items.get(i);
					if (it.repJoined)
						order += (order.length() == 0 ? " order by " : ", ") + it.sa + "_0.r_object_id, " + it.sa + "_r.i_position desc";
				}
			}
			sql.append(order);
			if (sel.returnTop > 0)
				sql.append(" limit ").append(sel.returnTop);
		}
		b.sql = sql.toString();
		return b;
	}

	static boolean aggregate(Vector<Node> items) {
		for (int i = 0; i < items.size(); i++) {
			String t = dqlText(items.get(i));
			if (t.startsWith("count(") || t.startsWith("min(") || t.startsWith("max(") || t.startsWith("sum(") || t.startsWith("avg("))
				return true;
		}
		return false;
	}

	String orderBy(Select sel, Scope sc, Vector<String> names, Vector<String> cols, int visible, boolean objectMode) throws SQLException {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < sel.orderBy.size(); i++) {
			Node o = sel.orderBy.get(i);
			String e;
			if (o.kind == DqlParser.LIT_NUM) {
				e = o.text;
			} else if (o.kind == DqlParser.COL && o.qual == null && names.indexOf(o.name) >= 0) {
				e = String.valueOf(names.indexOf(o.name) + 1);
			} else {
				if (sc == null)
					throw new SQLException("DQL: ORDER BY of a UNION must name a result column");
				if (objectMode && o.kind == DqlParser.COL && resolve(sc, o.qual, o.name).kind == 3)
					continue;
				e = emit(o, sc);
				int idx = cols.indexOf(e);
				if (idx >= 0 && idx < visible)
					e = String.valueOf(idx + 1);
			}
			sb.append(sb.length() == 0 ? " order by " : ", ").append(e);
			if (sel.orderDesc.get(i).booleanValue())
				sb.append(" desc");
		}
		return sb.toString();
	}

	Built buildUnion(Select sel, Scope parent) throws SQLException {
		Vector<Select> unions = sel.unions;
		Vector<Node> order = sel.orderBy;
		Built first;
		StringBuffer sql = new StringBuffer();
		sel.unions = new Vector<Select>();
		sel.orderBy = new Vector<Node>();
		try {
			first = build(sel, parent, false, false);
		} finally {
			sel.unions = unions;
			sel.orderBy = order;
		}
		sql.append(first.sql);
		for (int i = 0; i < unions.size(); i++) {
			sql.append(sel.unionAll.get(i).booleanValue() ? " union all " : " union ");
			sql.append(build(unions.get(i), parent, false, false).sql);
		}
		sql.append(orderBy(sel, null, first.names, new Vector<String>(), 0, false));
		first.sql = sql.toString();
		return first;
	}

	/* ---- execution ---- */

	DqlResult run(Select sel) throws SQLException {
		Built b = build(sel, null, true, false);
		DqlResult r = new DqlResult();
		Statement st = c.createStatement();
		HashMap<String, PreparedStatement> fetches = new HashMap<String, PreparedStatement>();
		try {
			ResultSet rs = st.executeQuery(b.sql);
			ResultSetMetaData md = rs.getMetaData();
			int[] types = new int[b.visible];
			for (int i = 0; i < b.visible; i++) {
				int t = b.types.get(i).intValue();
				if (t < 0)
					t = typeOfSql(md.getColumnType(i + 1));
				types[i] = t;
				r.addColumn(b.names.get(i), t, b.fetch.get(i) != null);
			}
			Vector<String> rowIds = new Vector<String>();
			while (rs.next()) {
				List<List<Object>> row = new ArrayList<List<Object>>();
				for (int i = 0; i < b.visible; i++) {
					List<Object> vals = new ArrayList<Object>();
					String f = b.fetch.get(i);
					if (f != null) {
						PreparedStatement ps = fetches.get(f);
						if (ps == null) {
							int dot = f.indexOf('.');
							ps = c.prepareStatement("select " + q(f.substring(dot + 1)) + " from " + q(f.substring(0, dot))
									+ " where r_object_id = ? order by i_position desc");
							fetches.put(f, ps);
						}
						ps.setString(1, rs.getString(i + 1));
						ResultSet vr = ps.executeQuery();
						while (vr.next()) {
							Object v = read(vr, 1, types[i]);
							if (vr.getObject(1) != null)
								vals.add(v);
						}
						vr.close();
					} else {
						vals.add(read(rs, i + 1, types[i]));
					}
					row.add(vals);
				}
				r.rows.add(row);
				if (b.docCol >= 0)
					rowIds.add(rs.getString(b.docCol + 1));
			}
			if (b.docOrder != null) {
				List<List<List<Object>>> sorted = new ArrayList<List<List<Object>>>();
				for (int k = 0; k < b.docOrder.size(); k++)
					for (int j = 0; j < rowIds.size(); j++)
						if (rowIds.get(j).equals(b.docOrder.get(k)))
							sorted.add(r.rows.get(j));
				r.rows.clear();
				r.rows.addAll(sorted);
			}
		} finally {
			st.close();
			for (Iterator<PreparedStatement> i = fetches.values().iterator(); i.hasNext();)
				i.next().close();
		}
		return r;
	}

	static Object read(ResultSet rs, int i, int type) throws SQLException {
		if (type == 4) {
			try {
				Timestamp ts = rs.getTimestamp(i);
				return ts == null ? null : new Date(ts.getTime());
			} catch (SQLException e) {
				return null;
			}
		}
		return convert(rs.getObject(i), type);
	}

	static Object convert(Object v, int type) {
		switch (type) {
		case 0:
			return Boolean.valueOf(v != null && truth(v));
		case 1:
			if (v instanceof Number)
				return Integer.valueOf(((Number) v).intValue());
			if (v instanceof Boolean)
				return Integer.valueOf(((Boolean) v).booleanValue() ? 1 : 0);
			try {
				return Integer.valueOf(v == null ? 0 : Integer.parseInt(v.toString().trim()));
			} catch (NumberFormatException e) {
				return Integer.valueOf(0);
			}
		case 5:
			if (v instanceof Number)
				return Double.valueOf(((Number) v).doubleValue());
			try {
				return Double.valueOf(v == null ? 0 : Double.parseDouble(v.toString().trim()));
			} catch (NumberFormatException e) {
				return Double.valueOf(0);
			}
		case 4:
			if (v instanceof Date)
				return new Date(((Date) v).getTime());
			return null;
		case 3:
			return v == null || v.toString().length() == 0 ? DfId.NULL : v.toString();
		default:
			if (v == null)
				return "";
			if (v instanceof Boolean)
				return ((Boolean) v).booleanValue() ? "1" : "0";
			return v.toString();
		}
	}
}
