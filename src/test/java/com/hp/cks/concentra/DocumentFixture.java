package com.hp.cks.concentra;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.struts.upload.FormFile;

import com.hp.cks.concentra.core.content.ContentIn;
import com.hp.cks.concentra.core.document.CBaseObjectCreator;
import com.hp.cks.concentra.core.document.CDocument;
import com.hp.cks.concentra.core.document.CMarketingDoc;
import com.hp.cks.concentra.core.document.CSupportDoc;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.seldevia.fc.client.IDfCollection;

/** Documents, uploads, files and read-backs for the tests, made through the project's own classes as the web layer makes them. */
public class DocumentFixture {

	public static String cmgId(ConcentraSession s) throws Exception {
		// Looked up again on every call; the tests build on the GEN CMG.
		return DocbaseUtils.getIdByQualification(s, "c_cmg where acronym = 'GEN'", "test: GEN cmg").getId();
	}

	public static String wfId(ConcentraSession s, String contentClass) throws Exception {
		// contentClass is pasted into the query text as is, so it must be a plain class name with
		// no quotes.
		return DocbaseUtils.getIdByQualification(s, "c_workflow where content_class = '" + contentClass + "' and cmg_id = '" + cmgId(s) + "'",
				"test: workflow").getId();
	}

	/** A new WIP document of the class in the GEN CMG at the first task of its workflow, reopened by id as the edit page does. */
	public static CDocument newDocument(ConcentraSession s, String contentClass) throws Exception {
		CDocument d = (CDocument) CBaseObjectCreator.constructNewCBaseObject(s, contentClass);
		d.createNew(cmgId(s), wfId(s, contentClass), null, true);
		// Reopened by id, so the caller holds the object as loaded from the docbase rather than
		// the one used to create it.
		return open(s, d.getObjectId());
	}

	public static CDocument open(ConcentraSession s, String id) throws Exception {
		return (CDocument) CBaseObjectCreator.constructExistingCBaseObject(s, id);
	}

	/** A marketing document (no content needed) with all the properties that make it valid. */
	public static CMarketingDoc validMarketingDoc(ConcentraSession s) throws Exception {
		CMarketingDoc d = (CMarketingDoc) newDocument(s, "c_marketing_doc");
		d.setDisclosureLevel("Public");
		d.setRegions(new String[] { "Worldwide" });
		d.setFullTitle("Printer datasheet");
		d.setContentVersion("1");
		d.setLanguageCode("EN_US");
		d.setAccounts(new String[] { "Retail Account A" });
		d.setDocumentType("Datasheet");
		d.setDocumentTypeDetails(new String[] { "Product" });
		// One save covers all the setters above.
		d.saveProperties("properties set");
		return d;
	}

	/** Imports the file as a new support document; returns its id. */
	public static String importSupportDoc(ConcentraSession s, File f) throws Exception {
		Vector feedback = new Vector();
		// Import messages collect in feedback; a null id means failure, and those messages go into
		// the exception text.
		String id = ContentIn.simpleConcentraImport(s, f.getPath(), "c_support_doc", cmgId(s), wfId(s, "c_support_doc"), null, feedback);
		if (id == null)
			throw new Exception("import failed: " + feedback);
		return id;
	}

	/** Gives a support document the metadata that makes it and its collection valid, and saves it. */
	public static CSupportDoc makeValid(ConcentraSession s, String id) throws Exception {
		CSupportDoc d = (CSupportDoc) CBaseObjectCreator.constructExistingCBaseObject(s, id);
		d.setFullTitle("Clearing a paper jam");
		d.setLanguageCode("EN_US");
		d.setRegions(new String[] { "Worldwide" });
		d.setDisclosureLevel("Public");
		d.setDocumentType("Troubleshooting");
		d.setDocumentTypeDetails(new String[] { "How to" });
		d.setContentTopic("Printing");
		d.setProductGroups(new String[] { "PM_101" });
		d.saveProperties("test metadata");
		// A fresh copy read after the save is returned, not d.
		return (CSupportDoc) CBaseObjectCreator.constructExistingCBaseObject(s, id);
	}

	public static File folder() throws Exception {
		// A new temporary directory on every call; nothing here deletes it.
		return Files.createTempDirectory("concentra-test").toFile();
	}

	public static File file(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		FileUtils.writeStringToFile(f, text, "UTF-8");
		return f;
	}

	/** A small PNG image of the given width and height. */
	public static File png(File dir, String name, int w, int h) throws Exception {
		File f = new File(dir, name);
		// A new BufferedImage starts with all pixels zero, so the image is black; w and h must be
		// positive or BufferedImage throws IllegalArgumentException.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** An XML file of the c_support_doc application. */
	public static File xml(File dir, String name, String para, Charset cs) throws Exception {
		File f = new File(dir, name);
		// The declaration always says UTF-8 while the bytes are written in cs, so any other
		// charset gives a file whose bytes disagree with its declaration. para goes in unescaped
		// and may carry markup.
		FileUtils.writeStringToFile(f, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?dctm xml_app=\"c_support_doc\"?>\n"
				+ "<!DOCTYPE c_support_doc SYSTEM \"c_support_doc.dtd\">\n<c_support_doc><title>Jam</title><para>" + para + "</para></c_support_doc>\n", cs.name());
		return f;
	}

	/** The rows of a query, each as its values joined by '|'. */
	public static List<String> rows(ConcentraSession s, String dql) throws Exception {
		List<String> l = new ArrayList<String>();
		IDfCollection c = DocbaseUtils.executeQuery(s, dql, 0, "test read back");
		// Columns come in query order, so "select a, b" turns each row into "a|b".
		while (c.next()) {
			StringBuffer b = new StringBuffer();
			for (int i = 0; i < c.getAttrCount(); i++)
				b.append(i == 0 ? "" : "|").append(c.getString(c.getAttr(i).getName()));
			l.add(b.toString());
		}
		c.close();
		return l;
	}

	/** The first row of a one-column query (or of a DQL statement), or null. */
	public static String value(ConcentraSession s, String dql) throws Exception {
		List<String> l = rows(s, dql);
		// No rows gives null.
		return l.isEmpty() ? null : l.get(0);
	}

	public static int count(ConcentraSession s, String dql) throws Exception {
		// Needs a query that returns a row; with no rows parseInt(null) throws
		// NumberFormatException.
		return Integer.parseInt(value(s, dql));
	}

	/** The values of a column over the rows of a query, comma separated ('|' between rows). */
	public static String values(ConcentraSession s, String dql, String column) throws Exception {
		IDfCollection c = DocbaseUtils.executeQuery(s, dql, 0, "test read back");
		StringBuffer sb = new StringBuffer();
		// Two rows with values {a, b} and {c} give "a,b|c". While sb is still empty no '|' is
		// added, so empty leading rows leave no trace.
		while (c.next())
			sb.append(sb.length() > 0 ? "|" : "").append(c.getAllRepeatingStrings(column, ","));
		c.close();
		return sb.toString();
	}

	/** An uploaded file held in memory, as Struts hands it to an action. */
	public static class Upload implements FormFile {
		private String name;
		private String type;
		private final byte[] data;
		/**
		 * Public so a test can check that the code under test released the upload.
		 */
		public boolean destroyed = false;

		public Upload(String name, String type, String text) throws Exception {
			this.name = name;
			this.type = type;
			// The content is fixed here; setFileSize is ignored and getFileSize always reports the
			// UTF-8 byte count.
			this.data = text.getBytes("UTF-8");
		}

		public String getContentType() { return type; }
		public void setContentType(String contentType) { type = contentType; }
		public int getFileSize() { return data.length; }
		public void setFileSize(int size) { }
		public String getFileName() { return name; }
		public void setFileName(String fileName) { name = fileName; }
		public byte[] getFileData() { return data; }
		public InputStream getInputStream() { return new ByteArrayInputStream(data); }
		public void destroy() { destroyed = true; }
	}
}
