package com.hp.cks.concentra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hp.cks.common.helper.ReferenceListBean;
import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.seldevia.fc.common.IDfTime;

/** Earliest product dates of a collection's products. */
public class ProductUtilsTest {
	private static final String COL = "0b00000000ee0001";

	private static String date(String d) {
		return "date('" + d + " 00:00:00', 'yyyy/mm/dd hh:mi:ss')";
	}

	@BeforeClass
	public static void products() throws Exception {
		DocbaseFixture.docbase();
		ConcentraSession s = ConcentraSessionManager.getAdminSession();
		try {
			String ins = "INSERT INTO dm_dbo.c_product_number_info (product_number, product_name_oid, release_date, web_release_date, announcement_date) VALUES ";
			DocumentFixture.value(s, ins + "('SRV01A', 'PN_SRV', " + date("2022/05/10") + ", " + date("2022/06/01") + ", " + date("2022/04/01") + ")");
			DocumentFixture.value(s, ins + "('SRV02A', 'PN_SRV', " + date("2022/03/01") + ", " + date("2022/07/01") + ", " + date("2022/04/15") + ")");
			DocumentFixture.value(s, "INSERT INTO dm_dbo.c_product_number_info (product_number, product_name_oid, release_date) VALUES ('SRV03A', 'PN_SRV', "
					+ date("2023/01/01") + ")");
			for (int i = 1; i <= 3; i++)
				DocumentFixture.value(s, "INSERT INTO dm_dbo.c_base_col_product_numbers (r_object_id, product_number) VALUES ('" + COL + "', 'SRV0" + i + "A')");
		} finally {
			s.release();
		}
	}

	private static String day(IDfTime t) {
		return t == null || t.getDate() == null ? null : new SimpleDateFormat("yyyy/MM/dd").format(t.getDate());
	}

	@Test
	public void collectionDatesRollUpToTheEarliest() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		try {
			ProductUtils.ProductMinDates d = ProductUtils.getProductMinDates(s, COL);
			assertEquals("2022/03/01", day(d.minProductReleaseDate));
			assertEquals("2022/06/01", day(d.minWebReleaseDate));
			assertEquals("2022/04/01", day(d.minAnnouncementDate));
			assertEquals("2022/03/01", day(ProductUtils.getProductReleaseDate(s, COL)));
			assertEquals("2022/06/01", day(ProductUtils.getWebReleaseDate(s, COL)));
			assertEquals("2022/04/01", day(ProductUtils.getProductAnnouncementDate(s, COL)));

			ProductUtils.ProductMinDates none = ProductUtils.getProductMinDates(s, "0b00000000ee0002' or '1'='1");
			assertNull(day(none.minProductReleaseDate));
			assertNull(day(none.minWebReleaseDate));
			ReferenceListBean top = ProductUtils.getDefaultProductTopLevels();
			assertEquals(4, top.getSize());
		} finally {
			ConcentraSessionManager.logout(s);
		}
	}
}
