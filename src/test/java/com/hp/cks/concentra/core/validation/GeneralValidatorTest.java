/*
 * Checks the reference and relationship lists that GeneralValidator loads from the docbase, each
 * looked up by a list id that the validator classes provide. A filtered list keeps only the
 * workflow names that the CMG–workflow relationship ties to a given CMG. After a row is inserted
 * into a list table, updateListForTable must bring the new value into the list. An unknown list id
 * yields empty lists.
 */
package com.hp.cks.concentra.core.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.hp.cks.common.helper.ReferenceListBean;
import com.hp.cks.common.helper.RelationshipListBean;
import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;

/** The reference and relationship lists loaded from the docbase. */
public class GeneralValidatorTest {

	@Test
	public void listsComeFromTheDocbaseAndAreFilteredByCmg() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		String gen = DocumentFixture.cmgId(s);
		// A reference list maps stored values to labels; here a CMG id maps to the CMG's display
		// name.
		ReferenceListBean cmgs = GeneralValidator.getReferenceList(s, GeneralValidator.getCMGIdsListId());
		assertEquals("General Support (GEN)", cmgs.getLabel(gen));

		// The children of a CMG are the audiences that the relationship list allows for it, shown
		// in the collection's bracketed toString form.
		RelationshipListBean audiences = GeneralValidator.getRelationshipList(s, GeneralValidator.getCMGIdAudienceRelationshipListId());
		assertEquals("[Channel Partners, Customers, HP Employees]", audiences.getChildren(gen).toString());
		// Workflow names are limited to those related to the CMG named "General Support".
		ReferenceListBean filtered = GeneralValidator.getFilteredReferenceList(s, GeneralValidator.getWorkflowNamesListId(),
				GeneralValidator.getCMGWorkflowRelationshipListId(), "General Support");
		assertTrue(filtered.getDistinctVals().contains("GEN Support Document Workflow"));
		assertFalse(filtered.getDistinctVals().contains("property"));
	}

	@Test
	public void tableUpdateRefreshesItsListsAndUnknownListIsEmpty() throws Exception {
		final ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		// The accounts list id comes from a marketing validator instance, which is why it is cast
		// to CDocumentValidator.
		final String accounts = ((CDocumentValidator) ValidatorCreator.constructNewValidator("c_marketing_doc")).getAccountsListId();
		// Precondition: the value is absent before the insert, so finding it later shows that the
		// refresh worked.
		assertFalse(GeneralValidator.getReferenceList(s, accounts).getDistinctVals().contains("Retail Account GV"));
		// The row is written straight into the table through the admin session, not through the
		// cached list.
		DocumentFixture.value(ConcentraSessionManager.getAdminSession(), "insert into dm_dbo.c_accounts (account) values ('Retail Account GV')");
		// Tells GeneralValidator that the table changed, so that the lists built from it are
		// reloaded.
		GeneralValidator.updateListForTable(s, "c_accounts");
		// a reload the list thread began before the insert (after an earlier change) puts the old list back for a moment
		assertTrue(DocbaseFixture.waitFor(() -> GeneralValidator.getReferenceList(s, accounts).getDistinctVals().contains("Retail Account GV")));

		// All three accessors return an empty result, not null or an exception, for an id that
		// names no list.
		assertTrue(GeneralValidator.getList(s, "noSuchList").isEmpty());
		assertTrue(GeneralValidator.getReferenceList(s, "noSuchList").isEmpty());
		assertTrue(GeneralValidator.getRelationshipList(s, "noSuchList").isEmpty());
	}
}
