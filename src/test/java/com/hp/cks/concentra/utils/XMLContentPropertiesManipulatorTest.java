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
import com.hp.cks.concentra.core.document.CDocument;
import com.hp.cks.concentra.core.document.CLibraryDoc;
import com.hp.cks.concentra.core.session.ConcentraSession;

/** XML content pulled out of the docbase, edited by XPath and checked in again. */
public class XMLContentPropertiesManipulatorTest {

	private static String current(ConcentraSession s, CDocument d) throws Exception {
		return DocumentFixture.value(s, "select r_object_id from c_library_doc where i_chronicle_id = '" + d.getChronicleId() + "'");
	}

	@Test
	public void captionOfAGraphicWrapperIsEditedAndCheckedIn() throws Exception {
		ConcentraSession jsmith = DocbaseFixture.login("jsmith", "jsmith1");
		File dir = Files.createTempDirectory("wrapper").toFile();
		CLibraryDoc.createGraphicWrapper(dir.getPath() + File.separator, "fan.png", "fan.xml");
		CDocument graphic = DocumentFixture.newDocument(jsmith, "c_library_doc");
		assertTrue(ContentIn.simpleConcentraCheckIn(jsmith, new File(dir, "fan.xml").getPath(), graphic.getObjectId(), "wrapper",
				false, false, true, new Vector()));

		String file = XMLContentPropertiesManipulator.GetXMLFromDocbase(jsmith, current(jsmith, graphic));
		XMLContentPropertiesManipulator xml = new XMLContentPropertiesManipulator(file);
		assertTrue(xml.ConfirmXML("graphic"));
		assertEquals(1, xml.GetMultipleElements("/graphic/image").length);
		xml.GetSingleElement("/graphic/label").setText("Fan assembly");
		xml.WriteFile();
		XMLContentPropertiesManipulator.ReturnXMLToDocbase(jsmith, current(jsmith, graphic), file);

		XMLContentPropertiesManipulator back = new XMLContentPropertiesManipulator(
				XMLContentPropertiesManipulator.GetXMLFromDocbase(jsmith, current(jsmith, graphic)));
		assertEquals("Fan assembly", back.GetSingleElement("/graphic/label").getText());
		assertEquals("fan.png", back.GetSingleElement("/graphic/image").getAttributeValue("src"));

		try {
			XMLContentPropertiesManipulator.GetXMLFromDocbase(DocbaseFixture.login("mjones", "mjones1"), current(jsmith, graphic));
			fail("someone else's document was taken out");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("not the document owner"));
		}
	}
}
