package com.hp.cks.concentra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.seldevia.fc.client.IDfCollection;

/** The query gateway DocbaseUtils. */
public class QueryGatewayTest {

	@Test
	public void queryReturnsRowsIsLoggedForTheUserAndABadOneIsRefused() throws Exception {
		ConcentraSession s = DocbaseFixture.login("mjones", "mjones1");
		IDfCollection c = DocbaseUtils.executeQuery(s, "select acronym from c_cmg where acronym like 'MSM%' order by 1", -1, "gateway test cmgs");
		StringBuffer sb = new StringBuffer();
		while (c.next())
			sb.append(c.getString("acronym")).append(' ');
		c.close();
		assertEquals("MSMBC MSMBDCOM MSMBDCON MSMM ", sb.toString());
		assertEquals("mjones", DocumentFixture.values(s, "select user_name from dm_dbo.c_query_log where query_description = 'gateway test cmgs'", "user_name"));
		try {
			DocbaseUtils.executeQuery(s, "select nothing from no_such_type", 0, "bad");
			fail("a query on an unknown type ran");
		} catch (DmRepositoryException e) {
			assertTrue(e.getMessage().startsWith("executeQuery() -- Query Failed"));
		}
		s.release();
	}

	@Test
	public void lookupsByQualification() throws Exception {
		ConcentraSession s = DocbaseFixture.login("mjones", "mjones1");
		assertEquals("General Support", DocbaseUtils.getObjectByQualification(s, "c_cmg where acronym = 'GEN'", "x").getString("name"));
		assertNull(DocbaseUtils.getObjectByQualification(s, "c_cmg where acronym = 'NONE'", "x"));
		assertTrue(DocbaseUtils.getIdByQualification(s, "c_cmg where acronym = 'NONE'", "x").isNull());
		assertTrue(DocbaseUtils.itemExists(s, "select r_object_id from c_cmg where acronym = 'GEN'"));
		assertFalse(DocbaseUtils.itemExists(s, "select r_object_id from c_cmg where acronym = 'NONE'"));
		assertTrue(DocbaseUtils.isUserInGroup(s, "GEN_members_group"));
		assertFalse(DocbaseUtils.isUserInGroup(s, "MSMM_members_group"));
		assertEquals("xml", DocbaseUtils.findFileFormat(s, "XML"));
		s.release();
	}
}
