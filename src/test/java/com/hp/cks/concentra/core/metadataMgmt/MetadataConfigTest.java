/*
 * Runs MetadataConfig against a live docbase: a property document is created first, then values
 * are created under it with setupFromParent, and the rows written to the backing tables are read
 * back with DocumentFixture.rows. Each stage (create, check, act, update) uses a new
 * MetadataConfig bound to c_support_doc, so no configuration carries from one stage to the next.
 * The business-defined case also reads BizDefinedProperty's shared static map, which a background
 * reload can replace, so that check polls. The last test renames navigation entries through
 * CVLConfig directly.
 */
package com.hp.cks.concentra.core.metadataMgmt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.core.document.CSupportDoc;
import com.hp.cks.concentra.core.session.ConcentraSession;

/**
 * The metadata dictionary pages: a controlled property with its values kept in a CVL table,
 * and a business-defined property made from a request's parameters, each with values.
 */
public class MetadataConfigTest {

	/** The page's request: only its parameters are read. */
	private static HttpServletRequest request(final Map<String, String> params) {
		// Only getParameter is answered; every other method returns null, so any code that called
		// a primitive-returning method on this request would fail on unboxing.
		return (HttpServletRequest) Proxy.newProxyInstance(MetadataConfigTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						// args[0] is the parameter name; a name not in the map gives null, as a
						// real request does for a missing parameter.
						return m.getName().equals("getParameter") ? params.get(args[0]) : null;
					}
				});
	}

	private static CSupportDoc created(MetadataConfig.MetadataConfigResult r) {
		// The exception's text becomes the failure message, so a refused creation says why;
		// String.valueOf turns a null exception into "null" instead of throwing.
		assertEquals(String.valueOf(r.getException()), MetadataConfig.SUCCESS, r.getRetVal());
		return r.getDocument();
	}

	private static String msmm(ConcentraSession s) throws Exception {
		// Takes the first matching c_cmg id; with no MSMM row get(0) throws
		// IndexOutOfBoundsException and the test fails before any setup.
		return DocumentFixture.rows(s, "select r_object_id from c_cmg where acronym = 'MSMM'").get(0);
	}

	@Test
	public void controlledValuesGoToTheirCvlTable() throws Exception {
		ConcentraSession s = DocbaseFixture.login("mdeditor", "mdeditor1");
		MetadataConfig pc = new MetadataConfig(s, "c_support_doc");
		// The table and column given here, c_service_programs and service_program, are what cvl()
		// reads back below.
		pc.setupDocument(msmm(s), "property-type", "property-childless", "c_service_programs", true, "service_program", false,
				"string", 48, false, "", "Concentra", new String[] { "admtowner1" }, false, false);
		CSupportDoc property = created(pc.createNew("Admin Test Service Program", false));
		assertArrayEquals(new String[] { "property-childless" }, property.getDocumentTypeDetails());

		MetadataConfig vc = new MetadataConfig(s, "c_support_doc");
		// The values created next take their target table from this property document; the next
		// assertion checks that each value's parent id is the property's object name.
		vc.setupFromParent(property);
		CSupportDoc gold = created(vc.createNew("Admin Test Gold"));
		CSupportDoc silver = created(vc.createNew("Admin Test Silver"));
		assertArrayEquals(new String[] { property.getObjectName() }, gold.getMdoParentIds());
		// The same name in another case is reported as EXISTS, so the duplicate check ignores
		// case.
		MetadataConfig.MetadataConfigResult again = vc.createNew("admin test gold");
		assertEquals(MetadataConfig.EXISTS, again.getRetVal());
		// Rows come as value|status in value order; both new values start with status P.
		assertEquals(Arrays.asList("Admin Test Gold|P", "Admin Test Silver|P"), cvl(s));

		MetadataConfig ac = new MetadataConfig(s, "c_support_doc");
		assertTrue(ac.canDeleteEntry(gold));
		// Gold moves from P to A; the following check uses a new MetadataConfig, so the refusal
		// comes from the stored status, not from state held in ac.
		ac.setStatus("Admin Test Gold", "P", "A");
		assertFalse("an active value cannot be deleted", new MetadataConfig(s, "c_support_doc").canDeleteEntry(gold));
		MetadataConfig uc = new MetadataConfig(s, "c_support_doc");
		uc.setupForAction(silver);
		// The rename keeps the row's status P, as the next assertion shows.
		uc.updateEntry("Admin Test Silver", "Admin Test Platinum");
		assertEquals(Arrays.asList("Admin Test Gold|A", "Admin Test Platinum|P"), cvl(s));
		uc.deleteEntry("Admin Test Platinum");
		// Both deletes are attempted; Platinum (P) is removed and Gold (A) stays.
		uc.deleteEntry("Admin Test Gold");
		assertEquals("only pending values are deleted", Arrays.asList("Admin Test Gold|A"), cvl(s));
	}

	@Test
	public void businessDefinedPropertyFromARequest() throws Exception {
		ConcentraSession s = DocbaseFixture.login("mdeditor", "mdeditor1");
		// the business-defined property type as MetadataAdmin leaves it: its values table among its properties
		MetadataConfig tc = new MetadataConfig(s, "c_support_doc");
		tc.setupDocument(MetadataConstants.bdCommercialSupportCmg, "property-owner", "property-type", "c_biz_defined_property_values",
				false, "", false, "string", 32, false, "", "Concentra", new String[] { "admtowner2" }, false, false);
		CSupportDoc type = created(tc.createNew("Admin Test Business-defined", false));
		String[] values = new String[MetadataConfig.LARGEPROPNAMES.length];
		Arrays.fill(values, "");
		// largePropNamesMap gives the slot of cvl_table_name within LARGEPROPNAMES; every other
		// slot stays "" so only the values table is set on save.
		values[((Integer) MetadataConfig.largePropNamesMap.get("cvl_table_name")).intValue()] = "c_biz_defined_property_values";
		type.setExtraPropertyNames(MetadataConfig.LARGEPROPNAMES);
		type.setExtraPropertyValues(values);
		type.save();

		Map<String, String> params = new HashMap<String, String>();
		params.put("isRepeating", "true");
		params.put("isCVLControlled", "true");
		MetadataConfig bc = new MetadataConfig(s, "c_support_doc");
		// Only isRepeating and isCVLControlled are supplied, so every other parameter reads as
		// null; the stored row below shows 1 for both flags, 0 for the collection and date flags,
		// and status P.
		bc.setupFromParent(type, request(params));
		CSupportDoc bdp = created(bc.createNew("Admin Test Region Code"));
		assertEquals(MetadataConfig.EXISTS, bc.createNew("ADMIN TEST REGION CODE").getRetVal());
		assertEquals(Arrays.asList("1|1|0|0|P"), DocumentFixture.rows(s, "select is_repeating, is_controlled, is_collection_bdp, "
				+ "is_date_bdp, status from dm_dbo.c_biz_defined_property_names where property_name = 'Admin Test Region Code'"));

		MetadataConfig vc = new MetadataConfig(s, "c_support_doc");
		vc.setupFromParent(bdp);
		created(vc.createNew("EMEA"));
		CSupportDoc apj = created(vc.createNew("APJ"));
		MetadataConfig ac = new MetadataConfig(s, "c_support_doc");
		ac.setupForAction(apj);
		ac.setStatus("APJ", "P", "A");

		// setStatus reloads the map; a reload the list thread began before it puts the old map back for a moment
		assertTrue(DocbaseFixture.waitFor(() -> bdp() != null && bdp().hasActiveValue("APJ")));
		BizDefinedProperty p = bdp();
		assertTrue(p.isRepeating() && p.isControlled() && !p.isDateBdp() && !p.isCollectionBdp());
		// EMEA was never activated, so it keeps P and is not an active value.
		assertEquals("P", p.getValues().get("EMEA"));
		assertTrue(p.hasActiveValue("APJ"));
		assertFalse(p.hasActiveValue("EMEA"));
		// isCollectionBDP looks the property up by name; it is false because is_collection_bdp was
		// stored as 0.
		assertFalse(BizDefinedProperty.isCollectionBDP("Admin Test Region Code"));
	}

	@Test
	public void navigationValueAndDetailAreRenamed() throws Exception {
		ConcentraSession s = DocbaseFixture.login("mdeditor", "mdeditor1");
		CVLConfig nav = CVLConfigs.getCVLConfig(s, "c_php_navigations");
		// The rows read back hold the third argument's text, so that is the value written; a
		// parent entry takes null as its parent, a detail entry names its parent value.
		nav.updateEntry("value-parent", null, "Set up", "Setup");
		nav.updateEntry("value-child", "Troubleshoot", "Install software", "Install");
		assertEquals(Arrays.asList("Set up", "Troubleshoot"), DocumentFixture.rows(s, "select php_navigation from dm_dbo.c_php_navigations order by 1"));
		assertEquals(Arrays.asList("Install software", "Solve a problem"),
				DocumentFixture.rows(s, "select php_navigation_detail from dm_dbo.c_php_navigation_details order by 1"));
	}

	private static BizDefinedProperty bdp() {
		// Reads the shared static map; returns null while the property is absent, which the
		// polling condition above allows for.
		return (BizDefinedProperty) BizDefinedProperty.getPropertyMap(null).get("Admin Test Region Code");
	}

	private static java.util.List<String> cvl(ConcentraSession s) throws Exception {
		// Each row joins both columns with "|"; only Admin Test values are selected, ordered by
		// value, so other rows in the table do not disturb the comparisons.
		return DocumentFixture.rows(s, "select service_program, status from dm_dbo.c_service_programs where service_program like 'Admin Test%' order by 1");
	}
}
