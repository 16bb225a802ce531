/*
 * Exercises custom product groups through CPGConfigBean and joint product collections through
 * JPCConfigBean. The tests build nested groups, resolve them to plain product ids, list them under
 * the GEN CMG, detect use by a support document, and refuse a save that would make a group contain
 * itself. A group's product list can mix product ids with the object ids of other groups, which is
 * what allows both nesting and cycles. Both tests follow the same order: create, set product ids,
 * save to get the id, then reopen by id for each check.
 */
package com.hp.cks.concentra.core.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.core.document.CSupportDoc;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.utils.DmRepositoryException;

/** Custom product groups and joint product collections, nested, listed, used by a document. */
public class CPGConfigBeanTest {

	@Test
	public void nestedCpgsResolveListAndShowUse() throws Exception {
		ConcentraSession s = DocbaseFixture.login("dmadmin", "dmadmin");
		String cmg = DocumentFixture.cmgId(s);
		CPGConfigBean printers = new CPGConfigBean(s);
		// The category is given with surrounding spaces and is expected back trimmed.
		printers.create("Admin Test Printers", cmg, "printers and notebooks", " Hardware ");
		printers.setProductIds(new String[] { "PM_101", "PM_102" });
		String printersId = printers.save();
		CPGConfigBean all = new CPGConfigBean(s);
		all.create("Admin Test All", cmg, "nested", "Mixed");
		// The outer group holds the printers group's object id next to a plain product id.
		all.setProductIds(new String[] { printersId, "PM_001" });
		String allId = all.save();
		CPGConfigBean empty = new CPGConfigBean(s);
		empty.create("Admin Test Zilch", cmg, "no products", "Mixed");
		empty.save();

		CPGConfigBean r = new CPGConfigBean(s, printersId);
		assertEquals("Hardware", r.getCategory());
		assertArrayEquals(new String[] { "LaserJet Printers (Printing)", "Notebooks (Computing)" }, r.getProductNames());
		// Resolution replaces the nested id in place by its products, so [printersId, PM_001]
		// becomes [PM_101, PM_102, PM_001] with the order kept.
		assertArrayEquals(new String[] { "PM_101", "PM_102", "PM_001" }, new CPGConfigBean(s, allId).getProductGoupsWithResolvedCPGs());
		List<String> listed = new ArrayList<String>();
		for (Object o : new CMGConfigBean(s, cmg).getCpgDetails())
			listed.add(((CPGResultBean) o).getName() + "|" + ((CPGResultBean) o).getCategory() + "|" + ((CPGResultBean) o).getProductNames().length);
		// containsAll is used because other groups may share the CMG. The expected 1 for All means
		// only PM_001 yields a product name, and the nested group id adds none.
		assertTrue(listed.toString(), listed.containsAll(Arrays.asList("Admin Test All|Mixed|1", "Admin Test Printers|Hardware|2", "Admin Test Zilch|Mixed|0")));

		assertFalse(new CPGConfigBean(s, allId).isInUse());
		CSupportDoc d = (CSupportDoc) DocumentFixture.newDocument(s, "c_support_doc");
		d.setProductGroups(new String[] { allId });
		d.save();
		assertTrue(new CPGConfigBean(s, allId).isInUse());
		// Use counts only for the group the document names directly, so the nested printers group
		// stays unused.
		assertFalse(new CPGConfigBean(s, printersId).isInUse());

		// a group that would contain itself is refused
		r.setProductIds(new String[] { "PM_101", allId });
		try {
			// r still holds the printers group. Adding allId, which already contains printers,
			// closes the loop Printers > All > Printers.
			r.save();
			fail("a cycle was saved");
		} catch (DmRepositoryException e) {
			assertEquals("Group product list contains itself in one of the added CPGs.  Cycle is Admin Test Printers > "
					+ "Admin Test All > Admin Test Printers.  Unable to save group.", e.getMessage());
		}
		// The refused save leaves the stored product list as it was.
		assertArrayEquals(new String[] { "PM_101", "PM_102" }, new CPGConfigBean(s, printersId).getProductIds());
	}

	@Test
	public void nestedJpcsResolveListAndShowUse() throws Exception {
		ConcentraSession s = DocbaseFixture.login("dmadmin", "dmadmin");
		String cmg = DocumentFixture.cmgId(s);
		JPCConfigBean inner = new JPCConfigBean(s);
		inner.create("Admin Test Joint A", cmg, "inner", "Joint");
		inner.setProductIds(new String[] { "PM_101" });
		String innerId = inner.save();
		JPCConfigBean outer = new JPCConfigBean(s);
		outer.create("Admin Test Joint B", cmg, "outer", "Joint");
		outer.setProductIds(new String[] { innerId, "PM_102" });
		String outerId = outer.save();
		JPCConfigBean empty = new JPCConfigBean(s);
		empty.create("Admin Test Joint C", cmg, "no products", "Joint");
		empty.save();

		// Resolution turns [innerId, PM_102] into [PM_101, PM_102].
		assertArrayEquals(new String[] { "PM_101", "PM_102" }, new JPCConfigBean(s, outerId).getProductGoupsWithResolvedJPCs());
		List<String> listed = new ArrayList<String>();
		for (JPCResultBean b : new CMGConfigBean(s, cmg).getJpcDetails())
			listed.add(b.getName() + "|" + Arrays.toString(b.getProductNames()));
		assertTrue(listed.toString(), listed.containsAll(Arrays.asList("Admin Test Joint A|[LaserJet Printers (Printing)]", "Admin Test Joint C|[]")));

		assertFalse(new JPCConfigBean(s, outerId).isInUse());
		CSupportDoc d = (CSupportDoc) DocumentFixture.newDocument(s, "c_support_doc");
		// Joint collections go in their own property, not in the product groups.
		d.setJointProductCollections(new String[] { outerId });
		d.save();
		assertTrue(new JPCConfigBean(s, outerId).isInUse());

		JPCConfigBean loop = new JPCConfigBean(s, innerId);
		// Inner is given outer, which already contains inner.
		loop.setProductIds(new String[] { outerId });
		try {
			loop.save();
			fail("a cycle was saved");
		} catch (DmRepositoryException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Group product list contains itself in one of the added JPCs."));
		}
	}
}
