/*
 * Checks how FASTUtil turns search form values into FQL terms, each added as a list under its
 * field name in a map the caller supplies. Text values take a form that depends on the operator.
 * Dates and integers become range terms whose bounds shift to match the operator. Blank values add
 * no key at all. The first test also reads CMG labels and the content classes FAST supports, which
 * need a docbase session, and it logs out in a finally block.
 */
package com.hp.cks.concentra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;

/** Building the FAST query criteria map from search form values. */
public class FASTUtilTest {

	@Test
	public void searchFormBuildsFqlCriteria() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		try {
			Map fql = new HashMap();
			// With begins with, the quote inside the value is dropped and a * is appended inside
			// starts-with, giving LaserJet*.
			FASTUtil.addObjectInFQLMap(fql, "title", "Laser\"Jet", "begins with");
			// Any splits on commas and trims each part; the empty piece after the last comma adds
			// nothing, so two quoted terms remain.
			FASTUtil.addObjectInFQLMap(fql, "keywords", " toner , drum ,", "Any");
			// The same Any operator gives wildcard string terms for failurecode, so the form of
			// the term depends on the field as well.
			FASTUtil.addObjectInFQLMap(fql, "failurecode", "E1,E2", "Any");
			FASTUtil.addObjectInFQLMap(fql, "product", "printer, scanner", "All");
			// Single-digit months and days are zero-padded, so 2024-2-28 becomes 2024-02-28 in the
			// range.
			FASTUtil.addDateInFQLMap(fql, "release_date", "2024-2-28", "2024-3-5", "is between");
			// Greater than 10 becomes range(11,max): the lower bound is inclusive, so a strict
			// bound moves up by one.
			FASTUtil.addIntegerValueInFQLMap(fql, "order_volume", "10", ">");
			assertEquals(Arrays.asList("starts-with(\"LaserJet*\")"), fql.get("title"));
			assertEquals(Arrays.asList("\"toner\"", "\"drum\""), fql.get("keywords"));
			assertEquals(Arrays.asList("string(\"*E1*\")", "string(\"*E2*\")"), fql.get("failurecode"));
			assertEquals(Arrays.asList("and( \"printer\", \"scanner\")"), fql.get("product"));
			assertEquals(Arrays.asList("range(2024-02-28 ,2024-03-05)"), fql.get("release_date"));
			assertEquals(Arrays.asList("range(11,max)"), fql.get("order_volume"));

			HashMap labels = FASTUtil.getAllCmgLabel(s);
			assertEquals("General Support", labels.get("GEN"));
			assertTrue(FASTUtil.getFastSupportedContentClass().contains("c_support_doc"));
			assertFalse(FASTUtil.getFastSupportedContentClass().contains("c_component"));
		} finally {
			ConcentraSessionManager.logout(s);
		}
	}

	@Test
	public void blankValuesAreSkippedAndOperatorsShiftBounds() throws Exception {
		Map fql = new HashMap();
		// Whitespace, a value made only of quotes, an array of empty, null and quote-only entries,
		// an empty integer and null dates all leave the map without any key.
		FASTUtil.addObjectInFQLMap(fql, "title", "  ", "is");
		FASTUtil.addObjectInFQLMap(fql, "subject", "\"\"", "is");
		FASTUtil.addObjectArrayInFQLMap(fql, "ids", new String[] { "", null, " \" " });
		FASTUtil.addIntegerValueInFQLMap(fql, "version", "", "=");
		FASTUtil.addDateInFQLMap(fql, "date", null, null, "matches");
		assertTrue(fql.isEmpty());

		// With no operator, the value is wrapped in quotes as it stands, with its inner quotes
		// kept.
		FASTUtil.addObjectInFQLMap(fql, "content", "say \"hi\"", null);
		assertEquals(Arrays.asList("\"say \"hi\"\""), fql.get("content"));
		FASTUtil.addIntegerValueInFQLMap(fql, "a", "5", "<=");
		FASTUtil.addIntegerValueInFQLMap(fql, "b", "5", "<");
		// The upper bound is exclusive: <= 5 becomes range(min, 6), while < 5 stays range(min, 5).
		assertEquals(Arrays.asList("range(min, 6)"), fql.get("a"));
		assertEquals(Arrays.asList("range(min, 5)"), fql.get("b"));
		FASTUtil.addDateInFQLMap(fql, "m", "2024-12-31", null, "matches");
		FASTUtil.addDateInFQLMap(fql, "l", "2024-12-31", null, "is later than");
		FASTUtil.addDateInFQLMap(fql, "e", "2024-1-5", null, "is earlier than");
		// matches spans one day, from the date to the next day. is later than starts the day
		// after. is earlier than runs from 1970-01-02 up to the given day.
		assertEquals(Arrays.asList("range(2024-12-31, 2025-01-01)"), fql.get("m"));
		assertEquals(Arrays.asList("range(2025-01-01 ,max)"), fql.get("l"));
		assertEquals(Arrays.asList("range(1970-01-02, 2024-01-05)"), fql.get("e"));

		String before = yearAgoAndADay();
		// Inactive ignores the value x and ends the range on the day after the same date a year
		// ago, which yearAgoAndADay computes.
		FASTUtil.addDateInFQLMap(fql, "i", "x", null, "Inactive");
		String got = fql.get("i").toString();
		assertTrue(got, got.equals("[range(1970-01-02, " + before + ")]") || got.equals("[range(1970-01-02, " + yearAgoAndADay() + ")]"));
	}

	/** The day a year ago plus one (midnight may pass while the code runs, so it is read before and after). */
	private static String yearAgoAndADay() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -1);
		c.add(Calendar.DATE, 1);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}
}
