package com.hp.cks.concentra.core.document;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.seldevia.fc.client.IDfCollection;

/**
 * Documents to work on, made as the web layer makes them: a new object of a content class in the seeded
 * "General Support" CMG with its workflow, then opened again for editing.
 */
public class WorkDocuments {

	/** First column of the first row of a query, or null. */
	public static String value(ConcentraSession s, String dql) throws Exception {
		IDfCollection c = DocbaseUtils.executeQuery(s, dql, 0, "test read back");
		try {
			return c.next() ? c.getString(c.getAttr(0).getName()) : null;
		} finally {
			c.close();
		}
	}

	public static int count(ConcentraSession s, String dql) throws Exception {
		return Integer.parseInt(value(s, dql));
	}

	public static String cmgId(ConcentraSession s) throws Exception {
		return value(s, "select r_object_id from c_cmg where acronym = 'GEN'");
	}

	public static String workflowId(ConcentraSession s, String type) throws Exception {
		return value(s, "select r_object_id from c_workflow where content_class = '" + type + "' and cmg_id = '" + cmgId(s) + "'");
	}

	/** A new WIP document of the type at the first task of its workflow, opened again as the edit page does. */
	public static CDocument create(ConcentraSession s, String type) throws Exception {
		CDocument d = (CDocument) CBaseObjectCreator.constructNewCBaseObject(s, type);
		d.createNew(cmgId(s), workflowId(s, type), null, true);
		return open(s, d.getObjectId());
	}

	public static CDocument open(ConcentraSession s, String id) throws Exception {
		return (CDocument) CBaseObjectCreator.constructExistingCBaseObject(s, id);
	}

	/** A marketing document (no content needed) with all the properties that make it valid. */
	public static CMarketingDoc validMarketingDoc(ConcentraSession s) throws Exception {
		CMarketingDoc d = (CMarketingDoc) create(s, "c_marketing_doc");
		d.setDisclosureLevel("Public");
		d.setRegions(new String[] { "Worldwide" });
		d.setFullTitle("Printer datasheet");
		d.setContentVersion("1");
		d.setLanguageCode("EN_US");
		d.setAccounts(new String[] { "Retail Account A" });
		d.setDocumentType("Datasheet");
		d.setDocumentTypeDetails(new String[] { "Product" });
		d.saveProperties("properties set");
		return d;
	}

	public static ConcentraSession login(String user, String password) throws Exception {
		return DocbaseFixture.login(user, password);
	}
}
