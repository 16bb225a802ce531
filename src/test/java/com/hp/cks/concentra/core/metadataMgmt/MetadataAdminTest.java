/*
 * Drives the metadata dictionary admin tool within the test JVM and checks what it builds, reports
 * and mends. run repeats the work of main without its exit and captures every session log message;
 * admin prepends the connection arguments; reports keeps only the validate and repair report
 * lines; column queries one column of the dictionary documents. buildDictionary runs once per
 * class load, before any test that needs the dictionary, then tests check a clean validate, a
 * hand-made difference that Validate reports and Repair mends, the loading and retitling of
 * translations, and the refusal of a file with the wrong root element.
 */
package com.hp.cks.concentra.core.metadataMgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.jdom.JDOMException;
import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.session.SessionLogMsgListener;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.seldevia.fc.client.IDfCollection;

/**
 * MetadataAdmin.main ends with System.exit, so run() does what main does in between: read the
 * arguments (Globals), log in, Validate or Repair the dictionary, load a translations file, disconnect.
 * Only FINAL documents are followed below the top ones, so the dictionary is built with -finalize.
 */
public class MetadataAdminTest {
	/**
	 * Shared by all tests so that the costly build in buildDictionary runs only once.
	 */
	private static boolean built = false;

	static List<String> run(String... args) throws Exception {
		final List<String> lines = new ArrayList<String>();
		// Every message logged during the run is collected; the listener is reset in finally so
		// later logging is not added to this list.
		SessionLog.registerSessionLogMsgListener(new SessionLogMsgListener() {
			public void acceptMsg(String msg) {
				lines.add(msg);
			}
		});
		try {
			Globals g = MetadataAdmin.globals;
			g.InitFromCmdLine(args);
			g.session = ConcentraSessionManager.login(g.params.docbaseName, g.params.userName, g.params.passWd);
			// Validate or Repair runs only when -action was given, and translations load only when
			// -translations was given; both can run in one call.
			if (g.params.action.length() != 0)
				new MetadataAdmin(g.session).doMDOObjects();
			if (g.params.translationsFileName.length() != 0)
				new LTLoader(g.session, g.params.translationsFileName, g.params.finalize).loadTranslations();
			g.session.disconnect();
		} finally {
			SessionLog.registerSessionLogMsgListener(null);
		}
		return lines;
	}

	static List<String> admin(String... more) throws Exception {
		// Six fixed arguments for docbase, user and password, then the caller's; admin("-action",
		// "Validate") gives an eight-entry array.
		String[] args = new String[6 + more.length];
		System.arraycopy(new String[] { "-docbase", DocbaseFixture.docbase(), "-user", "dmadmin", "-password", "dmadmin" }, 0,
				args, 0, 6);
		System.arraycopy(more, 0, args, 6, more.length);
		return run(args);
	}

	/** The report lines MetadataAdmin writes for a difference (validate) or a mend (repair). */
	static List<String> reports(List<String> lines) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < lines.size(); i++)
			if (lines.get(i).contains(";  validate  ;") || lines.get(i).contains(";  repair  ;"))
				r.add(lines.get(i));
		return r;
	}

	/** Values of one column for the English, or other, dictionary documents matching a condition. */
	static List<String> column(String column, String where) throws Exception {
		ConcentraSession s = DocbaseFixture.login("dmadmin", "dmadmin");
		// Only documents whose collection is typed "metadata dictionary" are read; where is
		// appended as written, so conditions use the d alias.
		IDfCollection c = DocbaseUtils.executeQuery(s, "select d." + column + " from c_support_doc d, c_support_col c"
				+ " where d.col_id = c.r_object_id and c.document_type = 'metadata dictionary' and " + where, 0, "test");
		List<String> values = new ArrayList<String>();
		while (c.next())
			values.add(c.getString(column));
		c.close();
		ConcentraSessionManager.logout(s);
		return values;
	}

	static synchronized void buildDictionary() throws Exception {
		if (!built) {
			// English documents are counted before Validate so that the assertion can show
			// Validate creates none; on an empty docbase it reports that there is no dictionary.
			int before = column("r_object_id", "d.language_code = 'EN_US'").size();
			List<String> validate = admin("-action", "Validate");
			assertEquals("Validate created documents", before, column("r_object_id", "d.language_code = 'EN_US'").size());
			if (before == 0)
				assertTrue(validate.toString(), validate.toString().contains("No Metadata dictionary in this docbase."));
			// Repair with -finalize builds the dictionary so that its documents become FINAL,
			// which the tool needs to follow them below the top ones; a plain Repair follows.
			admin("-action", "Repair", "-finalize");
			admin("-action", "Repair");
			built = true;
		}
	}

	@Test
	public void repairBuildsTheDictionaryAndValidateThenFindsNothing() throws Exception {
		buildDictionary();
		// The build yields at least 103 English dictionary documents.
		assertTrue(column("r_object_id", "d.language_code = 'EN_US'").size() >= 103);
		String[] titles = { "Support", "User Task", "User Task Details", "Workflow State", "Install the product" };
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], "[FINAL]", column("lifecycle_state", "d.full_title = '" + titles[i] + "'").toString());
		assertEquals("[Special MDO object]", column("description", "d.full_title = 'Categorization'").toString());
		List<String> validate = admin("-action", "Validate");
		assertEquals(new ArrayList<String>(), reports(validate));
	}

	@Test
	public void validateReportsADifferenceAndRepairMendsIt() throws Exception {
		buildDictionary();
		ConcentraSession s = DocbaseFixture.login("dmadmin", "dmadmin");
		// The description of one English document is changed directly in the repository, outside
		// the tool, to give Validate a difference to find.
		DocbaseUtils.closeCollection(DocbaseUtils.executeQuery(s, "update c_support_doc objects set description = 'Changed by hand'"
				+ " where full_title = 'Content Migration' and language_code = 'EN_US'", 3, "test"));
		ConcentraSessionManager.logout(s);

		List<String> validate = reports(admin("-action", "Validate"));
		assertEquals(1, validate.size());
		assertTrue(validate.get(0), validate.get(0).contains("Content Migration:description is [Changed by hand] should be [Special MDO object]"));
		// Validate reports the difference but leaves the changed value in place.
		assertEquals("[Changed by hand]", column("description", "d.full_title = 'Content Migration'").toString());

		List<String> repair = reports(admin("-action", "Repair"));
		assertEquals(1, repair.size());
		assertTrue(repair.get(0), repair.get(0).contains("Content Migration:description from [Changed by hand] to [Special MDO object]"));
		// Repair reports the mend and restores the description, so the dictionary is back to its
		// built state for the other tests.
		assertEquals("[Special MDO object]", column("description", "d.full_title = 'Content Migration'").toString());
	}

	static File translations(String root, String installTitle) throws Exception {
		// installTitle is the French title of the detail, so two loads with different titles can
		// show a retitle.
		File f = File.createTempFile("translations", ".xml");
		f.deleteOnExit();
		Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + ">\n"
				+ " <property name=\"user_task\">\n  <display_name locale=\"en_us\">User Task</display_name>\n"
				+ "  <display_name locale=\"fr_fr\">Tâche utilisateur</display_name>\n"
				+ "  <display_name locale=\"de_de\">Benutzeraufgabe</display_name>\n"
				+ "  <value name=\"Install\">\n   <display_name locale=\"fr_fr\">Installer</display_name>\n"
				+ "   <detail name=\"Install the product\"><display_name locale=\"fr_fr\">" + installTitle + "</display_name></detail>\n"
				+ "  </value>\n </property>\n</" + root + ">\n");
		w.close();
		return f;
	}

	@Test
	public void aTranslationsFileLoadsTranslatedCopiesAndRetitlesThem() throws Exception {
		buildDictionary();
		// Loading creates FR_FR and DE_DE copies titled with the translated names, FINAL because
		// of -finalize, and exactly one document titled with the detail's French title.
		admin("-translations", translations("controlled_vocabulary", "Installer le produit").getPath(), "-finalize");
		assertEquals("[FR_FR]", column("language_code", "d.full_title = 'Tâche utilisateur'").toString());
		assertEquals("[DE_DE]", column("language_code", "d.full_title = 'Benutzeraufgabe'").toString());
		assertEquals("[FINAL]", column("lifecycle_state", "d.full_title = 'Installer'").toString());
		List<String> name = column("object_name", "d.full_title = 'Installer le produit'");
		assertEquals(1, name.size());

		admin("-translations", translations("controlled_vocabulary", "Installer ce produit").getPath(), "-finalize");
		// The second load keeps the same object name under the new title and leaves no document
		// with the old title, so it retitles rather than adding a copy.
		assertEquals(name, column("object_name", "d.full_title = 'Installer ce produit'"));
		assertEquals(0, column("object_name", "d.full_title = 'Installer le produit'").size());
	}

	@Test
	public void aFileThatIsNotAControlledVocabularyIsRefused() throws Exception {
		ConcentraSession s = DocbaseFixture.login("dmadmin", "dmadmin");
		try {
			// The root is "vocabulary", so loading throws JDOMException before anything is stored;
			// the session is logged out either way.
			new LTLoader(s, translations("vocabulary", "Installer le produit").getPath(), true).loadTranslations();
			fail("loaded a file whose root is not controlled_vocabulary");
		} catch (JDOMException e) {
			assertEquals("File is not a controlled_vocabulary xml file.", e.getMessage());
		} finally {
			ConcentraSessionManager.logout(s);
		}
	}
}
