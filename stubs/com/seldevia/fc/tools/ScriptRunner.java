/* Stand-in for the repository client API (com.seldevia.*): creates a docbase when absent and runs DQL script files in it
   (plus SETFILE statements that set a file as an object's content). */
package com.seldevia.fc.tools;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.impl.store.AttrDef;
import com.seldevia.fc.client.impl.store.ObjectData;
import com.seldevia.fc.client.impl.store.Store;
import com.seldevia.fc.client.impl.store.TypeCatalog;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLoginInfo;

public class ScriptRunner {
	/** Built-in types: name, supertype, then attributes as "name:type" with type s|i|b|d|id|t, and "[r]" for repeating. */
	private static final String[][] TYPES = {
		{ "dm_sysobject", null, "object_name:s", "title:s", "subject:s", "keywords:s[r]", "authors:s[r]", "owner_name:s", "acl_name:s",
			"acl_domain:s", "group_name:s", "r_creation_date:t", "r_modify_date:t", "r_modifier:s", "r_access_date:t",
			"i_chronicle_id:id", "i_antecedent_id:id", "i_direct_dsc:b", "r_version_label:s[r]", "i_has_folder:b", "i_folder_id:id[r]",
			"r_link_cnt:i", "r_is_virtual_doc:i", "a_content_type:s", "r_content_size:i", "r_page_cnt:i", "i_contents_id:id",
			"a_category:s", "a_compound_architecture:s", "a_is_hidden:b", "a_status:s", "r_immutable_flag:b", "r_frozen_flag:b",
			"r_lock_owner:s", "r_lock_machine:s", "r_lock_date:t", "log_entry:s", "i_is_replica:b" },
		{ "dm_document", "dm_sysobject" },
		{ "dm_folder", "dm_sysobject", "r_folder_path:s[r]" },
		{ "dm_cabinet", "dm_folder" },
		{ "dm_user", null, "user_name:s", "user_address:s", "user_os_name:s", "user_state:i", "user_privileges:i", "acl_name:s",
			"acl_domain:s", "user_group_name:s", "default_folder:s", "description:s", "r_is_group:b" },
		{ "dm_group", null, "group_name:s", "group_address:s", "description:s", "owner_name:s", "users_names:s[r]", "groups_names:s[r]",
			"i_all_users_names:s[r]" },
		{ "dm_acl", null, "object_name:s", "owner_name:s", "description:s", "r_accessor_name:s[r]", "r_accessor_permit:i[r]",
			"r_accessor_xpermit:s[r]", "r_is_group:b[r]" },
		{ "dm_format", null, "name:s", "dos_extension:s", "description:s", "mime_type:s" },
		{ "dmr_containment", null, "parent_id:id", "component_id:id", "version_label:s", "order_no:i", "a_contain_type:s",
			"a_contain_desc:s", "use_node_ver_label:b", "follow_assembly:b" },
		{ "dmr_content", null, "parent_id:id[r]", "page:i[r]", "full_format:s", "content_size:i", "set_time:t", "set_file:s" } };

	private static int dataType(String t) {
		if (t.equals("b"))
			return 0;
		if (t.equals("i"))
			return 1;
		if (t.equals("id"))
			return 3;
		if (t.equals("t"))
			return 4;
		if (t.equals("d"))
			return 5;
		return 2;
	}

	/** Creates the docbase: registry, built-in types, id sequence, schema dm_dbo and the owner as a superuser. */
	public static void createDocbase(String docbase, String owner) throws SQLException {
		Connection c = Store.open(docbase, true);
		try {
			Statement st = c.createStatement();
			st.executeUpdate("create table dm_type_def(type_name varchar(64) primary key, super_name varchar(64))");
			st.executeUpdate("create table dm_attr_def(type_name varchar(64), attr_name varchar(64), data_type int, is_repeating boolean,"
					+ " attr_length int, attr_index int, primary key(type_name, attr_name))");
			st.executeUpdate("create sequence dm_object_id_seq start with 1");
			st.executeUpdate("create schema dm_dbo");
			st.executeUpdate("create table dm_docbase_info(owner_name varchar(64))");
			st.executeUpdate("create table dmr_content_data(r_object_id varchar(16) primary key, data blob)");
			st.close();
			PreparedStatement ps = c.prepareStatement("insert into dm_docbase_info(owner_name) values (?)");
			ps.setString(1, owner);
			ps.executeUpdate();
			ps.close();
			for (String[] t : TYPES) {
				List<AttrDef> attrs = new ArrayList<AttrDef>();
				for (int i = 2; i < t.length; i++) {
					String[] p = t[i].split(":");
					boolean rep = p[1].endsWith("[r]");
					attrs.add(new AttrDef(p[0], dataType(rep ? p[1].substring(0, p[1].length() - 3) : p[1]), rep, t[0]));
				}
				TypeCatalog.createType(c, t[0], t[1], attrs);
			}
			ObjectData u = Store.newObject(c, "dm_user", owner);
			u.single.put("user_name", owner);
			u.single.put("user_os_name", owner);
			u.single.put("user_privileges", Integer.valueOf(16));
			Store.insert(c, u);
		} finally {
			c.close();
		}
	}

	/** The statements of a script: each ends at a line whose last non-blank character is ';'; '--' lines are comments. */
	public static List<String> statements(String file) throws java.io.IOException {
		List<String> l = new ArrayList<String>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		StringBuffer sb = new StringBuffer();
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().startsWith("--"))
				continue;
			String t = line.replaceAll("\\s+$", "");
			if (t.endsWith(";")) {
				sb.append(t.substring(0, t.length() - 1));
				if (sb.toString().trim().length() > 0)
					l.add(sb.toString().trim());
				sb = new StringBuffer();
			} else
				sb.append(line).append("\n");
		}
		in.close();
		if (sb.toString().trim().length() > 0)
			l.add(sb.toString().trim());
		return l;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.err.println("usage: ScriptRunner <docbase> <user> <password> <script file> [more files]");
			System.exit(2);
		}
		String[] files = new String[args.length - 3];
		System.arraycopy(args, 3, files, 0, files.length);
		try {
			run(args[0], args[1], args[2], files, System.out);
		} catch (DfException e) {
			System.err.println("ERROR: " + e.getMessage());
			System.exit(1);
		}
	}

	/** Creates the docbase when absent, then runs the scripts' statements as the user, printing each result to out. */
	public static void run(String docbase, String user, String password, String[] files, java.io.PrintStream out) throws Exception {
		if (!Store.exists(docbase)) {
			createDocbase(docbase, user);
			out.println("created docbase " + docbase + " in " + Store.folder());
		}
		DfLoginInfo li = new DfLoginInfo();
		li.setUser(user);
		li.setPassword(password);
		IDfSession session = DfClient.getLocalClient().newSession(docbase, li);
		try {
			for (int f = 0; f < files.length; f++) {
				for (String dql : statements(files[f])) {
					out.println("> " + dql.replaceAll("\\s+", " "));
					// SETFILE <qualification> FROM '<file, relative to the script>' FORMAT '<format>': sets the file as the
					// primary content of the first object matching the qualification (content cannot be set in DQL)
					java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?is)SETFILE\\s+(.+?)\\s+FROM\\s+'([^']*)'\\s+FORMAT\\s+'([^']*)'").matcher(dql);
					if (m.matches()) {
						com.seldevia.fc.client.IDfSysObject o = (com.seldevia.fc.client.IDfSysObject) session.getObjectByQualification(m.group(1));
						java.io.File file = new java.io.File(new java.io.File(files[f]).getAbsoluteFile().getParentFile(), m.group(2));
						if (o == null || !file.isFile())
							throw new DfException("in " + files[f] + ": no object or no file for " + dql);
						o.setFileEx(file.getPath(), m.group(3), 0, null);
						o.save();
						out.println("  content_set=" + o.getObjectId().getId());
						continue;
					}
					IDfQuery q = new DfQuery();
					q.setDQL(dql);
					IDfCollection col;
					try {
						col = q.execute(session, IDfQuery.DF_EXEC_QUERY);
					} catch (DfException e) {
						throw new DfException("in " + files[f] + ": " + e.getMessage());
					}
					while (col.next()) {
						StringBuffer row = new StringBuffer();
						for (int i = 0; i < col.getAttrCount(); i++) {
							String a = col.getAttr(i).getName();
							row.append(i > 0 ? " | " : "  ").append(a).append("=").append(col.getAllRepeatingStrings(a, ","));
						}
						out.println(row);
					}
					col.close();
				}
			}
		} finally {
			session.disconnect();
		}
	}
}
