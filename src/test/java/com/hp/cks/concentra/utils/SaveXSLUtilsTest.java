package com.hp.cks.concentra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import com.hp.cks.common.helper.ConcentraFileUtils;

/** Excel export into a servlet response (a small in-memory response stands in for the container). */
public class SaveXSLUtilsTest {

	/** A response that keeps its headers and body in memory. */
	static class Response implements InvocationHandler {
		final Map headers = new HashMap();
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		boolean closed = false;

		HttpServletResponse proxy() {
			return (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletResponse.class }, this);
		}

		public Object invoke(Object p, Method m, Object[] a) {
			if (m.getName().equals("setContentType"))
				headers.put("Content-Type", a[0]);
			else if (m.getName().equals("setHeader"))
				headers.put(a[0], a[1]);
			else if (m.getName().equals("getOutputStream"))
				return new ServletOutputStream() {
					public void write(int b) {
						body.write(b);
					}

					public void close() {
						closed = true;
					}
				};
			return null;
		}
	}

	private static Vector row(String... cells) {
		return new Vector(Arrays.asList(cells));
	}

	@Test
	public void rowsAreWrittenAsUtf16Spreadsheet() throws Exception {
		Response r = new Response();
		Vector rows = new Vector();
		rows.add(row("Name", "Status"));
		rows.add(row("c0001", "FINAL"));
		rows.add(row("c0002", "WIP"));
		new SaveXSLUtils().saveAsXLS(r.proxy(), null, rows, "report");

		assertEquals("application/x-msdownload; charset=UTF-16LE", r.headers.get("Content-Type"));
		assertTrue(((String) r.headers.get("Content-Disposition")).matches("attachment; filename=report_\\d{14}\\.xls"));
		byte[] b = r.body.toByteArray();
		assertEquals((byte) 0xff, b[0]);
		assertEquals((byte) 0xfe, b[1]);
		assertEquals("Name\t\"Status\"\r\nc0001\t\"FINAL\"\r\nc0002\t\"WIP\"\r\n\r\n", new String(b, 2, b.length - 2, "UTF-16LE"));
		assertTrue(r.closed);
	}

	@Test
	public void emptyOrBadRowsStillCloseTheResponse() throws Exception {
		Response r = new Response();
		new SaveXSLUtils().saveAsXLS(r.proxy(), null, new Vector(), "empty");
		assertEquals(2, r.body.size());
		assertTrue(r.closed);

		r = new Response();
		Vector rows = new Vector();
		Vector bad = new Vector();
		bad.add("ok");
		bad.add(Integer.valueOf(1));
		rows.add(bad);
		new SaveXSLUtils().saveAsXLS(r.proxy(), null, rows, "bad");
		assertTrue(r.closed);
	}

	@Test
	public void csvExportHasHeaderAndQuotedValues() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Vector<List<String>> rows = new Vector<List<String>>();
		rows.add(Arrays.asList("1", "Gr\u00fcn"));
		rows.add(Arrays.asList("2", "\u65e5\u672c"));
		rows.add(Arrays.asList("3", "12\" monitor"));
		ConcentraFileUtils.writeToExcelOrCSV(new String[] { "id", "name" }, rows, out);
		byte[] b = out.toByteArray();
		assertEquals((byte) 0xff, b[0]);
		assertEquals("\"id\",\"name\"\nid\tname\r\n\"1\",\"Gr\u00fcn\"\n\"2\",\"\u65e5\u672c\"\n\"3\",\"12\"\" monitor\"\n", new String(b, 2, b.length - 2, "UTF-16LE"));
	}
}
