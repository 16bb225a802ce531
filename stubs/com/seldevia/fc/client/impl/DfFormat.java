/* Stand-in for the repository client API (com.seldevia.*): a content format read from dm_format. */
package com.seldevia.fc.client.impl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.impl.session.StrongSessionHandle;
import com.seldevia.fc.client.impl.store.Store;
import com.seldevia.fc.common.DfException;

public class DfFormat implements IDfFormat {
	private final String name;
	private final String extension;
	private final String mime;

	private DfFormat(String name, String extension, String mime) {
		this.name = name;
		this.extension = extension;
		this.mime = mime;
	}

	public static DfFormat get(StrongSessionHandle session, String name) throws DfException {
		try {
			PreparedStatement ps = session.conn().prepareStatement("select dos_extension, mime_type from dm_format_s where name = ?");
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();
			DfFormat f = rs.next() ? new DfFormat(name, rs.getString(1), rs.getString(2)) : new DfFormat(name, "", "");
			ps.close();
			return f;
		} catch (SQLException e) {
			throw new DfException(e);
		}
	}

	/** The format whose DOS extension matches a file's extension, else "binary". */
	public static String forFile(StrongSessionHandle session, String path) throws DfException {
		int i = path.lastIndexOf('.');
		if (i < 0)
			return "binary";
		try {
			String f = Store.string(session.conn(), "select name from dm_format_s where lower(dos_extension) = lower(?)", path.substring(i + 1));
			return f == null ? "binary" : f;
		} catch (SQLException e) {
			throw new DfException(e);
		}
	}

	public String getName() {
		return name;
	}

	public String getDOSExtension() {
		return extension;
	}

	public String getMIMEType() {
		return mime;
	}
}
