/*
 * Exports and checks out an XML support document that has an image attachment and a pdf rendition.
 * Each call fills a results vector with one entry per file written. The helper files turns that
 * vector into a sorted "type:name" list for comparison. The flags passed to the export decide
 * which of the DTD, content, rendition and attachment files are written. When an as-built package
 * rendition is present, the export unpacks that package instead.
 */
package com.hp.cks.concentra.core.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.core.document.CBaseObjectCreator;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;

/** Export and check-out. */
public class ContentOutTest {

	/** "type:name" of each file of the result, sorted. */
	private static String files(Vector results) {
		// Sorting makes the comparison independent of the order in which entries are added, and a
		// null entry fails the test at once.
		String[] a = new String[results.size()];
		for (int i = 0; i < a.length; i++) {
			ContentOut.ContentOutFileInfo f = (ContentOut.ContentOutFileInfo) results.get(i);
			assertNotNull("a null entry in the result", f);
			// Only the file name is kept, so the comparison does not depend on the temporary
			// folder.
			a[i] = f.getType() + ":" + new File(f.getFile()).getName();
		}
		Arrays.sort(a);
		return Arrays.asList(a).toString();
	}

	/** An XML support document with an image attachment and a pdf rendition; returns its id. */
	private static String xmlDocument(ConcentraSession s) throws Exception {
		File dir = DocumentFixture.folder();
		String id = DocumentFixture.importSupportDoc(s, DocumentFixture.xml(dir, "doc.xml", "Open the tray.", Charset.forName("UTF-8")));
		// The png is 2 by 2 pixels. Together with the pdf, the document gets one attachment and
		// one rendition.
		ContentIn.simpleConcentraAddAttachment(s, DocumentFixture.png(dir, "pic.png", 2, 2).getPath(), id, new Vector());
		ContentIn.simpleConcentraAddRendition(s, DocumentFixture.file(dir, "doc.pdf", "%PDF-1.4\n%%EOF\n").getPath(), id, new Vector());
		return id;
	}

	@Test
	public void exportWritesContentAttachmentsRenditionsAndDtd() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		String id = xmlDocument(s);
		String name = CBaseObjectCreator.constructExistingCBaseObject(s, id).getObjectName();
		// The second component is the attachment, and its object name becomes the name of the
		// exported image file.
		String image = ((com.hp.cks.concentra.core.document.ComponentBean) CBaseObjectCreator.constructExistingCBaseObject(s, id).getComponents().get(1)).getObjectName();
		File out = DocumentFixture.folder();
		Vector results = new Vector();
		// With the first two flags true and "All", the result holds four entries: the DTD, the XML
		// content, the pdf rendition and the png attachment, each with its own type code.
		ContentOut.simpleConcentraExport(s, id, out.getPath(), true, true, false, false, "All", results);
		assertEquals("[16:c_support_doc.dtd, 2:" + name + ".xml, 32:" + name + ".pdf, 4:" + image + ".png]", files(results));
		assertTrue(FileUtils.readFileToString(new File(out, name + ".xml"), "UTF-8").contains("Open the tray."));

		File plain = DocumentFixture.folder();
		results = new Vector();
		// With every flag false and no format, only the XML content is written, and the folder
		// holds that one file.
		ContentOut.simpleConcentraExport(s, id, plain.getPath(), false, false, false, false, null, results);
		assertEquals("[2:" + name + ".xml]", files(results));
		assertEquals(1, plain.list().length);
		try {
			// A target folder that does not exist is refused rather than created.
			ContentOut.simpleConcentraExport(s, id, new File(plain, "missing").getPath(), false, false, false, false, null, new Vector());
			fail("exported into a folder that does not exist");
		} catch (DmRepositoryException e) {
			assertTrue(e.getMessage().contains("does not exist"));
		}
		s.release();
	}

	@Test
	public void checkoutWritesTheFilesAndLeavesNoLock() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		String id = xmlDocument(s);
		File out = DocumentFixture.folder();
		Vector results = new Vector();
		// Checkout writes two files and reports two entries, and the document is not left checked
		// out in the repository.
		ContentOut.simpleConcentraCheckout(s, id, out.getPath(), true, false, false, false, null, results);
		assertEquals(2, results.size());
		assertEquals(2, out.list().length);
		assertFalse(((IDfSysObject) s.getObject(new DfId(id))).isCheckedOut());
		s.release();
		ConcentraSession other = DocbaseFixture.login("mjones", "mjones1");
		try {
			// Even though no lock is held, mjones is refused with a state message.
			ContentOut.simpleConcentraCheckout(other, id, DocumentFixture.folder().getPath(), false, false, false, false, null, new Vector());
			fail("another user checked the document out");
		} catch (DmRepositoryException e) {
			assertTrue(e.getMessage().contains("not in a state to be checked out by the current user"));
		}
		other.release();
	}

	/** A virtual XML document with an as-built package rendition is exported from that package. */
	@Test
	public void assembledPackageIsUnpackedInsteadOfExported() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		String id = xmlDocument(s);
		String name = CBaseObjectCreator.constructExistingCBaseObject(s, id).getObjectName();
		// The file name ends in asbld.zip, the format name given to the rendition below.
		File zip = new File(DocumentFixture.folder(), "doc.asbld.zip");
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip));
		// The entry named after the object becomes the exported XML content.
		z.putNextEntry(new ZipEntry(name + ".xml"));
		z.write("<c_support_doc>built</c_support_doc>".getBytes("UTF-8"));
		z.putNextEntry(new ZipEntry("figure.png"));
		z.write(new byte[] { 1, 2, 3 });
		z.close();
		// the package is made outside the project; here it is put straight in the repository
		IDfSysObject o = (IDfSysObject) s.getObject(new DfId(id));
		o.addRenditionEx2(zip.getPath(), "asbld.zip", 0, null, null, true, true, false);
		o.save();

		File out = DocumentFixture.folder();
		Vector results = new Vector();
		// The flags match the first export, but the result differs. The XML and figure.png come
		// from the package, and neither the pdf rendition nor the original attachment is listed.
		ContentOut.simpleConcentraExport(s, id, out.getPath(), true, true, false, false, null, results);
		assertEquals("[16:c_support_doc.dtd, 2:" + name + ".xml, 4:figure.png]", files(results));
		assertEquals("<c_support_doc>built</c_support_doc>", FileUtils.readFileToString(new File(out, name + ".xml"), "UTF-8"));
		// The package is unpacked, not written next to its files.
		assertFalse(new File(out, name + ".asbld.zip").exists());
		s.release();
	}
}
