/*
 * Renders a new valid marketing document, reopened from the repository, through DocumentDumper.
 * The resulting HTML table must show its name, CMG, title, version with lifecycle state and a
 * role. A support document must dump as well, and a null document is refused when the dumper is
 * constructed.
 */
package com.hp.cks.concentra.core.document;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.core.session.ConcentraSession;

/** The HTML property table of a document. */
public class DocumentDumperTest {

	@Test
	public void dumpShowsIdentificationStateAndWorkflow() throws Exception {
		ConcentraSession jsmith = DocbaseFixture.login("jsmith", "jsmith1");
		CDocument d = DocumentFixture.validMarketingDoc(jsmith);
		String html = new DocumentDumper(DocumentFixture.open(jsmith, d.getObjectId())).dump();
		assertTrue(html, html.startsWith("<table"));
		assertTrue(html, html.contains("<td class=\"value\">" + d.getObjectName() + "</td>"));
		assertTrue(html, html.contains("<td class=\"value\">General Support (GEN)</td>"));
		assertTrue(html, html.contains("<td class=\"value\">Printer datasheet</td>"));
		assertTrue(html, html.contains("<td class=\"value\">1.0 WIP</td>"));
		assertTrue(html, html.contains("<td class=\"value\">Author</td>"));
		assertTrue(new DocumentDumper(d).getStyleMarkup().contains(".heading"));

		String support = new DocumentDumper(DocumentFixture.newDocument(jsmith, "c_support_doc")).dump();
		assertTrue(support, support.contains("Support"));
		try {
			// The constructor itself must throw, with a message mentioning null. fail throws an
			// AssertionError, which catch (Exception) does not take.
			new DocumentDumper(null);
			fail("null dumped");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("null"));
		}
	}
}
