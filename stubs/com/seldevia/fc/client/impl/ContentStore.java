/* Stand-in for the repository client API (com.seldevia.*): content pages and renditions (dmr_content + dmr_content_data). */
package com.seldevia.fc.client.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.seldevia.fc.client.impl.store.ObjectData;
import com.seldevia.fc.client.impl.store.Store;

public final class ContentStore {
	/** The content id bound to (parent, format, page), or null. */
	public static String find(Connection c, String parentId, String format, int page) throws SQLException {
		return Store.string(c, "select s.r_object_id from dmr_content_s s join dmr_content_r r on s.r_object_id = r.r_object_id"
				+ " where r.parent_id = ? and r.page = ? and s.full_format = ?", parentId, Integer.valueOf(page), format);
	}

	/** Every (content id, format, page) bound to a parent. */
	public static List<Object[]> list(Connection c, String parentId) throws SQLException {
		List<Object[]> l = new ArrayList<Object[]>();
		PreparedStatement ps = c.prepareStatement("select s.r_object_id, s.full_format, r.page from dmr_content_s s join dmr_content_r r on s.r_object_id = r.r_object_id"
				+ " where r.parent_id = ? order by s.full_format, r.page");
		ps.setString(1, parentId);
		ResultSet rs = ps.executeQuery();
		while (rs.next())
			l.add(new Object[] { rs.getString(1), rs.getString(2), Integer.valueOf(rs.getInt(3)) });
		ps.close();
		return l;
	}

	public static byte[] read(Connection c, String contentId) throws SQLException {
		PreparedStatement ps = c.prepareStatement("select data from dmr_content_data where r_object_id = ?");
		ps.setString(1, contentId);
		ResultSet rs = ps.executeQuery();
		byte[] b = rs.next() ? rs.getBytes(1) : null;
		ps.close();
		return b == null ? new byte[0] : b;
	}

	/** Unbinds (parent, format, page); a content left without parents is deleted. */
	public static void remove(Connection c, String parentId, String format, int page) throws SQLException {
		String id = find(c, parentId, format, page);
		if (id == null)
			return;
		ObjectData o = Store.load(c, id);
		List<Object> parents = o.repeating.get("parent_id"), pages = o.repeating.get("page");
		for (int i = parents.size() - 1; i >= 0; i--)
			if (parentId.equals(parents.get(i)) && i < pages.size() && ((Integer) pages.get(i)).intValue() == page) {
				parents.remove(i);
				pages.remove(i);
			}
		if (parents.isEmpty()) {
			Store.delete(c, id);
			PreparedStatement ps = c.prepareStatement("delete from dmr_content_data where r_object_id = ?");
			ps.setString(1, id);
			ps.executeUpdate();
			ps.close();
		} else
			Store.update(c, o);
	}

	public static void removeAll(Connection c, String parentId) throws SQLException {
		for (Object[] e : list(c, parentId))
			remove(c, parentId, (String) e[1], ((Integer) e[2]).intValue());
	}

	/** Stores bytes as (parent, format, page), never changing a content shared with others. */
	public static void put(Connection c, String parentId, String format, int page, byte[] bytes, String setFile, String user) throws SQLException {
		remove(c, parentId, format, page);
		ObjectData o = Store.newObject(c, "dmr_content", user);
		o.repeating.get("parent_id").add(parentId);
		o.repeating.get("page").add(Integer.valueOf(page));
		o.single.put("full_format", format);
		o.single.put("content_size", Integer.valueOf(bytes.length));
		o.single.put("set_time", new Date());
		o.single.put("set_file", setFile == null ? "" : setFile);
		Store.insert(c, o);
		PreparedStatement ps = c.prepareStatement("insert into dmr_content_data(r_object_id, data) values (?, ?)");
		ps.setString(1, o.id);
		ps.setBytes(2, bytes);
		ps.executeUpdate();
		ps.close();
	}

	/** Binds an existing content to (parent, page) too, sharing it. */
	public static void bind(Connection c, String parentId, int page, String contentId) throws SQLException {
		ObjectData o = Store.load(c, contentId);
		if (o == null)
			return;
		remove(c, parentId, (String) o.single.get("full_format"), page);
		o = Store.load(c, contentId);
		o.repeating.get("parent_id").add(parentId);
		o.repeating.get("page").add(Integer.valueOf(page));
		Store.update(c, o);
	}

	/** Gives toId the contents of fromId: shared, or as copies. */
	public static void copyAll(Connection c, String fromId, String toId, boolean share, String user) throws SQLException {
		for (Object[] e : list(c, fromId)) {
			if (share)
				bind(c, toId, ((Integer) e[2]).intValue(), (String) e[0]);
			else
				put(c, toId, (String) e[1], ((Integer) e[2]).intValue(), read(c, (String) e[0]), "", user);
		}
	}
}
