/*
 * Runs document-class services against a live docbase through one session opened once for the
 * class. It covers publication-number assignment and manual naming rules for standard marketing
 * documents, uniqueness checks and associations for product setup documents, business-defined
 * properties and translation details for support documents, and writing a graphic wrapper XML
 * file. Each test creates new documents through the fixture and checks the results in two ways:
 * through the objects' getters and through queries on repository tables. The tests therefore
 * depend on the product groups, regions, properties and suffix combinations held in the fixture's
 * docbase.
 */
package com.hp.cks.concentra.core.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.ui.document.SupportDocumentForm;
import com.hp.cks.concentra.utils.DmRepositoryException;

/** Publication numbers, product setup uniqueness and associations, support BDPs and translation details, graphic wrappers. */
public class ClassServicesTest {

	/**
	 * Shared by every test in the class; it is opened once in login and never released here.
	 */
	private static ConcentraSession jsmith;
	/**
	 * CMG id the fixture resolves for the shared session; willBeUnique takes it as an argument.
	 */
	private static String cmg;

	/**
	 * JUnit runs this once before any test, and every test relies on the session and CMG id it
	 * sets.
	 */
	@BeforeClass
	public static void login() throws Exception {
		jsmith = DocbaseFixture.login("jsmith", "jsmith1");
		cmg = DocumentFixture.cmgId(jsmith);
	}

	/**
	 * Expects setObjectName, called with true, to reject the name with a DmRepositoryException
	 * whose message contains why. fail throws an AssertionError, which this catch does not take,
	 * so an accepted name fails the calling test.
	 */
	private static void refusedName(CStandardMarketingDoc d, String name, String why) throws Exception {
		try {
			d.setObjectName(name, true);
			fail(name + " accepted");
		} catch (DmRepositoryException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(why));
		}
	}

	/**
	 * With US English and Worldwide set on a publication, the generated name is expected to end in
	 * ENW, as both publication tests check.
	 */
	private static CStandardMarketingDoc publication() throws Exception {
		CStandardMarketingDoc d = (CStandardMarketingDoc) DocumentFixture.newDocument(jsmith, "c_standard_marketing_doc");
		d.setLanguageCode("EN_US");
		d.setRegions(new String[] { "Worldwide" });
		d.setPubFlag(true);
		return d;
	}

	@Test
	public void publicationGetsAGeneratedThenAManualNumber() throws Exception {
		CStandardMarketingDoc d = publication();
		// A null name with false leaves naming to save. The regex then demands the 4AA0 prefix, a
		// dash, four digits and the ENW suffix.
		d.setObjectName(null, false);
		d.save();
		String generated = d.getObjectName();
		assertTrue(generated, generated.matches("4AA0-\\d{4}ENW"));
		// The number root must be recorded in the publication numbers table against the document's
		// collection id.
		assertEquals(d.getColId(), DocumentFixture.value(jsmith, "select col_id from dm_dbo.c_publication_numbers where publication_number = '"
				+ d.getAssignedPubNumRoot() + "'"));

		// Three refusals: a name in another naming format, one in the range kept for automatic
		// numbers, and one with a space.
		refusedName(d, "c12345678", "Concentra naming format");
		refusedName(d, "4AA9-9999", "reserved for automatic");
		refusedName(d, "my pub", "cannot contain");

		// Building the manual name from the chronicle id keeps it unique on each run. After save,
		// the name is recorded in the object names table keyed by that chronicle id.
		d.setObjectName("DS-" + d.getChronicleId(), true);
		d.save();
		assertEquals("DS-" + d.getChronicleId(), DocumentFixture.value(jsmith, "select object_name from dm_dbo.c_object_names where r_object_id = '"
				+ d.getChronicleId() + "'"));
		// A second, fresh publication may not take a name already held by an existing document.
		refusedName(publication(), "DS-" + d.getChronicleId(), "existing document");
		// FR_FR with Europe/Middle East/Africa must give the suffix FRE. FR_FR with Worldwide has
		// no suffix and must throw an exception saying so.
		assertEquals("FRE", CStandardMarketingDoc.buildPubNumSuffix(jsmith, "FR_FR", "Europe/Middle East/Africa"));
		try {
			CStandardMarketingDoc.buildPubNumSuffix(jsmith, "FR_FR", "Worldwide");
			// fail throws an AssertionError, which is not an Exception, so a returned suffix still
			// fails the test instead of being caught below.
			fail("suffix for a combination without one");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("No publication number suffix"));
		}
	}

	@Test
	public void productSetupUniquenessAndAssociations() throws Exception {
		CProductSetupDoc printer = (CProductSetupDoc) DocumentFixture.newDocument(jsmith, "c_product_setup_doc");
		printer.setProductGroups(new String[] { "PM_101" });
		printer.setRegions(new String[] { "Worldwide" });
		// PM_101 with Worldwide saved here is the combination that willBeUnique checks against
		// below.
		printer.saveProperties("setup");
		CProductSetupDoc notebook = (CProductSetupDoc) DocumentFixture.newDocument(jsmith, "c_product_setup_doc");
		notebook.setProductGroups(new String[] { "PM_102" });
		notebook.saveProperties("setup");

		// Reopening each document from the repository shows the association from both sides. The
		// PM_101 setup lists the notebook group as an accessory, and the PM_102 setup reads it the
		// other way round.
		assertEquals("[Accessory: Notebooks]", Arrays.toString(((CProductSetupDoc) DocumentFixture.open(jsmith,
				printer.getObjectId())).getAssociations()));
		assertEquals("[Is an accessory of: LaserJet Printers]", Arrays.toString(((CProductSetupDoc) DocumentFixture.open(jsmith,
				notebook.getObjectId())).getAssociations()));

		String[] pm101 = { "PM_101" };
		// Another document with PM_101 and Worldwide collides with the saved printer setup, so the
		// result is false. Changing the region to Canada, or passing a distinguishing value in the
		// last argument, makes it unique. Checking with the printer's own chronicle id is also
		// unique, so a document never clashes with itself.
		assertFalse(CProductSetupDoc.willBeUnique(jsmith, notebook.getChronicleId(), pm101, new String[] { "Worldwide" }, cmg, null));
		assertTrue(CProductSetupDoc.willBeUnique(jsmith, notebook.getChronicleId(), pm101, new String[] { "Canada" }, cmg, null));
		assertTrue(CProductSetupDoc.willBeUnique(jsmith, notebook.getChronicleId(), pm101, new String[] { "Worldwide" }, cmg, "duplex"));
		assertTrue(CProductSetupDoc.willBeUnique(jsmith, printer.getChronicleId(), pm101, new String[] { "Worldwide" }, cmg, null));
	}

	@Test
	public void supportDocBusinessDefinedPropertiesAndTranslationDetails() throws Exception {
		CSupportDoc d = (CSupportDoc) DocumentFixture.newDocument(jsmith, "c_support_doc");
		// Names and values go in as parallel arrays, matched by index.
		d.setBusinessDefinedPropertyNamesValues(new String[] { "Warranty Period" }, new String[] { "1 year" });
		d.saveProperties("bdp");
		d = (CSupportDoc) DocumentFixture.open(jsmith, d.getObjectId());
		// After reopening, each name reads back joined with its value as "name = value".
		assertEquals("[Warranty Period = 1 year]", Arrays.toString(d.getBizDefinedPropertyNames()));
		// Setting joined strings splits them: the part after " = " becomes the value list.
		d.setBizDefinedPropertyNames(new String[] { "Warranty Period = 3 years" });
		assertEquals("[3 years]", Arrays.toString(d.getBusinessDefinedPropertyValues()));
		// Affected Models must be a collection property in the docbase's reference data.
		assertTrue(d.getIsCollectionBdp("Affected Models"));

		// Each row holds a property name, a value, and the message fragment expected: an inactive
		// value, a property outside the document's CMG, and an unknown property.
		String[][] bad = { { "Warranty Period", "99 years", "not found or active" }, { "End of Support", "2027-01-31", "not in CMG" },
				{ "Shelf Life", "1", "does not exist" } };
		for (int i = 0; i < bad.length; i++) {
			try {
				d.setBusinessDefinedPropertyNamesValues(new String[] { bad[i][0] }, new String[] { bad[i][1] });
				fail(bad[i][0] + " accepted");
			} catch (ValidationException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(bad[i][2]));
			}
		}

		// The translation log row is inserted directly so that setDocTranslationDetails has
		// something to read. Its object id ties it to the id set on the form below.
		DocumentFixture.value(jsmith, "insert into dm_dbo.c_translation_event_log (object_name, object_id, chronicle_id, translation_batch_id, "
				+ "doc_translation_state, doc_translation_status, update_date) values ('" + d.getObjectName() + "', '" + d.getObjectId() + "', '"
				+ d.getChronicleId() + "', '0000000000000000', 'Sent to vendor (t3)', 'In Translation', DATE('2026/03/04 05:06:07', 'yyyy/mm/dd hh:mi:ss'))");
		SupportDocumentForm form = new SupportDocumentForm();
		form.setObjectId(d.getObjectId());
		// Copies state, status and update date into the form. The date is formatted as day,
		// abbreviated month and year, then hours and minutes, with the seconds dropped.
		d.setDocTranslationDetails(form);
		assertEquals("Sent to vendor (t3)", form.getDocTranslationState());
		assertEquals("In Translation", form.getDocTranslationStatus());
		assertEquals("04-Mar-2026 05:06", form.getDocTranslationUpdateDate());
	}

	@Test
	public void graphicWrapperPointsAtTheImage() throws Exception {
		File dir = Files.createTempDirectory("wrapper").toFile();
		// The directory is passed as a path ending in a separator, followed by the image name and
		// the wrapper file name. The wrapper must declare the library-doc DTD, carry the dctm
		// processing instruction and point at the image by the name given.
		CLibraryDoc.createGraphicWrapper(dir.getPath() + File.separator, "fan.png", "fan.xml");
		String xml = new String(Files.readAllBytes(new File(dir, "fan.xml").toPath()), "UTF-8");
		assertTrue(xml, xml.contains("<!DOCTYPE graphic SYSTEM \"c_library_doc.dtd\">"));
		assertTrue(xml, xml.contains("<?dctm xml_app=\"c_library_doc\"?>"));
		assertTrue(xml, xml.contains("<image src=\"fan.png\""));
	}
}
