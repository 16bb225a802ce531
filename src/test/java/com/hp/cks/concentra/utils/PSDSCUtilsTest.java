/*
 * Builds an Advisory support document, checks in a small XML body, then exports the document with
 * PSDSCUtils.simpleSCMergedExport and reads the preview file the export reports. The preview must
 * hold both the body and the document's properties, in a single properties block. A freshly
 * created support document with no document type set must be refused by the export.
 */
package com.hp.cks.concentra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.core.content.ContentIn;
import com.hp.cks.concentra.core.content.ContentOut;
import com.hp.cks.concentra.core.document.CSupportDoc;
import com.hp.cks.concentra.core.session.ConcentraSession;

/** The exported preview of a support communication with its properties merged in. */
public class PSDSCUtilsTest {

	@Test
	public void advisoryIsExportedWithItsProperties() throws Exception {
		ConcentraSession jsmith = DocbaseFixture.login("jsmith", "jsmith1");
		File dir = Files.createTempDirectory("advisory").toFile();
		File xml = new File(dir, "advisory.xml");
		// The XML names the c_support_doc DTD and carries a dctm xml_app processing instruction
		// for the same type.
		Files.write(xml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE c_support_doc SYSTEM \"c_support_doc.dtd\">\n"
				+ "<?dctm xml_app=\"c_support_doc\"?>\n<c_support_doc><title>Fan noise</title><section><heading>Fix</heading>"
				+ "<para>Replace the fan.</para></section></c_support_doc>\n").getBytes("UTF-8"));
		CSupportDoc d = (CSupportDoc) DocumentFixture.newDocument(jsmith, "c_support_doc");
		// These property values are what the preview is checked for below.
		d.setDocumentType("Advisory");
		d.setDocumentTypeDetails(new String[] { "Hardware" });
		d.setRegions(new String[] { "Worldwide" });
		d.setDisclosureLevel("Public");
		d.saveProperties("advisory");
		assertTrue(ContentIn.simpleConcentraCheckIn(jsmith, xml.getPath(), d.getObjectId(), "text", false, false, true, new Vector()));
		// The current object id is looked up by chronicle id after check-in, and the export uses
		// that id.
		String id = DocumentFixture.value(jsmith, "select r_object_id from c_support_doc where i_chronicle_id = '" + d.getChronicleId() + "'");

		File out = new File(dir, "out");
		out.mkdirs();
		Vector files = new Vector();
		// The export fills files with ContentOutFileInfo entries, and the loop below takes the
		// OBJECT_FILE entry as the preview.
		PSDSCUtils.simpleSCMergedExport(jsmith, id, out.getPath() + File.separator, files);
		String preview = null;
		for (int i = 0; i < files.size(); i++) {
			ContentOut.ContentOutFileInfo f = (ContentOut.ContentOutFileInfo) files.get(i);
			if (f.getType() == ContentOut.ContentOutFileInfo.OBJECT_FILE)
				preview = new String(Files.readAllBytes(new File(f.getFile()).toPath()), "UTF-8");
		}
		assertTrue(preview, preview.contains("<para>Replace the fan.</para>"));
		assertTrue(preview, preview.contains("<document_type>Advisory</document_type>"));
		assertTrue(preview, preview.contains("<object_name>" + d.getObjectName() + "</object_name>"));
		assertTrue(preview, preview.contains("<region>Worldwide</region>"));
		assertTrue(preview, preview.contains("<disclosure_level>Public</disclosure_level>"));
		assertTrue(preview, preview.contains("<author>jsmith</author>"));
		// The first and last <properties match only if the block occurs once.
		assertEquals(preview.indexOf("<properties"), preview.lastIndexOf("<properties"));

		try {
			// A new support document with no Advisory type set is refused with a
			// DmRepositoryException that calls it a non SC document.
			PSDSCUtils.simpleSCMergedExport(jsmith, DocumentFixture.newDocument(jsmith, "c_support_doc").getObjectId(), out.getPath(), new Vector());
			fail("a troubleshooting document was exported as a support communication");
		} catch (DmRepositoryException e) {
			assertTrue(e.getMessage().contains("non SC document"));
		}
	}
}
