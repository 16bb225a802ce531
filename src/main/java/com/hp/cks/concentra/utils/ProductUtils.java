/*
 * Reads product date minima for a collection from the repository with DQL, and also holds small
 * value beans and a fixed list of top-level product categories. Each date method builds a query
 * joining c_product_number_info with the collection's rows in c_base_col_product_numbers by
 * product number. It runs that query through DocbaseUtils, reads the aggregate column and closes
 * the collection in finally. Collection ids pass through escapeDql before going into the query
 * text, and failures are logged through SessionLog and rethrown as DmRepositoryException. No state
 * is shared between calls.
 */
package com.hp.cks.concentra.utils;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfTime;
import com.hp.cks.common.helper.ReferenceListBean;
import com.hp.cks.common.helper.ReferenceValueBean;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;

public class ProductUtils {
	public ProductUtils() {
	}

	/**
	 * Doubles single quotes so the value can be placed inside a quoted DQL
	 * literal
	 */
	private static String escapeDql(String value) {
		// A null value stays null, and string concatenation then puts the text null between the
		// quotes. For example, ab'c becomes ab''c, which the query reads back as the one-quote
		// value.
		return value == null ? null : value.replace("'", "''");
	}

	public static IDfTime getProductReleaseDate(ConcentraSession session,
			String collectionId) throws DmRepositoryException, DfException {
		// Declared outside the try so that the finally block can still close it when the query
		// throws.
		IDfCollection result = null;
		IDfTime releaseDate = null;

		try {
			// min() yields the earliest release date among the collection's product numbers. Rows
			// whose release_date is NULLDATE are excluded before min() is taken.
			String reportDQL = "select min(release_date) as min_release_date from dm_dbo.c_product_number_info products_info, dm_dbo.c_base_col_product_numbers products_view ";
			reportDQL += "where products_view.r_object_id = '" + escapeDql(collectionId)
					+ "' and products_info.product_number =products_view.product_number and release_date IS NOT NULLDATE";
			result = DocbaseUtils.executeQuery(session, reportDQL, 0,
					"Get the earliest product release date");

			// The loop keeps the last value read from the aggregate row; releaseDate stays null if
			// no row comes back.
			while (result.next()) {
				releaseDate = result.getTime("min_release_date");
			}
			result.close();
		} catch (Exception e) {
			// Every exception from building, running or reading the query, DfException included,
			// is logged and rethrown as DmRepositoryException carrying the value returned by
			// SessionLog.log.
			throw new DmRepositoryException(SessionLog.log(
					"Failed to logically delete association due to error: "
							+ e.getMessage(), -2, session,
					"getProductReleaseDate()"));
		} finally {
			// Runs on both the success and failure paths; on success it comes after the explicit
			// close above.
			DocbaseUtils.closeCollection(result);
		}

		return releaseDate;
	}

	public static IDfTime getWebReleaseDate(ConcentraSession session,
			String collectionId) throws DmRepositoryException, DfException {
		IDfCollection result = null;
		IDfTime webReleaseDate = null;

		try {
			// Same shape as getProductReleaseDate, but over web_release_date, with NULLDATE values
			// excluded the same way.
			String reportDQL = "select min(web_release_date) as min_web_release_date from dm_dbo.c_product_number_info products_info, dm_dbo.c_base_col_product_numbers products_view ";
			reportDQL += "where products_view.r_object_id = '" + escapeDql(collectionId)
					+ "' and products_info.product_number =products_view.product_number and web_release_date IS NOT NULLDATE";
			result = DocbaseUtils.executeQuery(session, reportDQL, 0,
					"Get the earliest product web release date");
			while (result.next()) {
				webReleaseDate = result.getTime("min_web_release_date");
			}
			result.close();
		} catch (Exception e) {
			throw new DmRepositoryException(SessionLog.log(
					"Failed to get earliest product web release date due to error: "
							+ e.getMessage(), -2, session,
					"getWebReleaseDate()"));
		} finally {
			DocbaseUtils.closeCollection(result);
		}

		return webReleaseDate;
	}

	public static IDfTime getProductAnnouncementDate(ConcentraSession session,
			String collectionId) throws DmRepositoryException, DfException {
		IDfTime announcementDate = null;
		IDfCollection result = null;

		try {
			// Same pattern again, here taking the earliest announcement_date that is not NULLDATE.
			String reportDQL = "select min(announcement_date) as min_announcement_date from dm_dbo.c_product_number_info products_info, dm_dbo.c_base_col_product_numbers products_view ";
			reportDQL += "where products_view.r_object_id = '" + escapeDql(collectionId)
					+ "' and products_info.product_number =products_view.product_number AND announcement_date IS NOT NULLDATE";
			result = DocbaseUtils.executeQuery(session, reportDQL, 0,
					"Get the earliest product announcement date");
			while (result.next()) {
				announcementDate = result.getTime("min_announcement_date");
			}
			result.close();
		} catch (Exception e) {
			throw new DmRepositoryException(SessionLog.log(
					"Failed to logically delete association due to error: "
							+ e.getMessage(), -2, session,
					"getProductAnnouncementDate()"));
		} finally {
			DocbaseUtils.closeCollection(result);
		}

		return announcementDate;
	}

	/**
	 * Gets all three minima with one query and returns them in one ProductMinDates. The object
	 * returned is never null; its fields are null when no row comes back.
	 */
	public static ProductMinDates getProductMinDates(ConcentraSession session,
			String collectionId) throws DmRepositoryException, DfException {
		IDfTime productReleaseDate = null;
		IDfTime webReleaseDate = null;
		IDfTime announcementDate = null;
		ProductMinDates result = new ProductMinDates();
		IDfCollection col = null;

		try {
			// Unlike the single-date methods, this query has no IS NOT NULLDATE conditions, so
			// rows holding NULLDATE values take part in each min().
			String reportDQL = "select min(release_date) as min_release_date, min(web_release_date) as min_web_release_date, min(announcement_date) as min_announcement_date from dm_dbo.c_product_number_info products_info, dm_dbo.c_base_col_product_numbers products_view ";
			reportDQL += "where products_view.r_object_id = '" + escapeDql(collectionId)
					+ "' and products_info.product_number =products_view.product_number";
			col = DocbaseUtils
					.executeQuery(
							session,
							reportDQL,
							0,
							"Get the min product release date, min web release date, min product announcement date for a given collection");

			while (col.next()) {
				productReleaseDate = col.getTime("min_release_date");
				webReleaseDate = col.getTime("min_web_release_date");
				announcementDate = col.getTime("min_announcement_date");
			}
			col.close();
			// SetResult runs only after the collection has been read and closed. On an exception
			// the method throws instead of returning a partly filled object.
			result.SetResult(productReleaseDate, webReleaseDate,
					announcementDate);
		} catch (Exception e) {
			throw new DmRepositoryException(SessionLog.log(
					"Failed to logically delete association due to error: "
							+ e.getMessage(), -2, session,
					"getProductMinDates()"));
		} finally {
			DocbaseUtils.closeCollection(col);
		}

		return result;
	}

	/**
	 * A plain holder with public fields. SetResult has package access, so only code in this
	 * package fills it through that method, though the public fields can be assigned from
	 * anywhere.
	 */
	public static class ProductMinDates {
		public IDfTime minProductReleaseDate;
		public IDfTime minWebReleaseDate;
		public IDfTime minAnnouncementDate;

		/**
		 * The argument order matters: d1 becomes the release date, d2 the web release date and d3
		 * the announcement date.
		 */
		void SetResult(IDfTime d1, IDfTime d2, IDfTime d3) {
			minProductReleaseDate = d1;
			minWebReleaseDate = d2;
			minAnnouncementDate = d3;
		}
	}

	/**
	 * This bean is to abstract and store information about the related
	 * products.
	 */
	public static class productInfoBean {
		/**
		 * Both fields are set only in the constructor and no setters exist, so a bean keeps its
		 * values once it is built.
		 */
		private String oid = null;
		private String name = null;

		/**
		 * Constructor just takes in common familiar attributes
		 * 
		 * @param oid
		 * @param name
		 */
		public productInfoBean(String oid, String name) {
			this.oid = oid;
			this.name = name;
		}

		public String getOID() {
			return this.oid;
		}

		public String getName() {
			return this.name;
		}
	}

	/**
	 * This bean is to house information about a product line
	 */
	public static class productLineBean {
		/**
		 * The constructor takes the code between the oid and the name; callers must follow that
		 * order, since all three are Strings.
		 */
		private String oid = null;
		private String code = null;
		private String name = null;

		/**
		 * constructor just takes in familiar attributes
		 * 
		 * @param oid
		 * @param code
		 * @param name
		 */
		public productLineBean(String oid, String code, String name) {
			this.oid = oid;
			this.code = code;
			this.name = name;
		}

		public String getOID() {
			return this.oid;
		}

		public String getCode() {
			return this.code;
		}

		public String getName() {
			return this.name;
		}
	}

	/**
	 * This utility returns the default set of top level product categories.
	 * 
	 * @return A ReferenceListBean of the default product top levels
	 */
	public static ReferenceListBean getDefaultProductTopLevels() {
		// A new list is built on each call, so callers can change it without affecting later
		// calls. The four entries keep this order, each pairing a display label with a code.
		ReferenceListBean productTopLevels = new ReferenceListBean();
		productTopLevels.add(new ReferenceValueBean("Custom Product Groups",
				"CPG_000"));
		productTopLevels.add(new ReferenceValueBean("Platforms", "PM_003"));
		productTopLevels.add(new ReferenceValueBean(
				"Product Marketing Category", "PM_002"));
		productTopLevels
				.add(new ReferenceValueBean("Product Support Category",
						"PM_001"));
		return productTopLevels;
	}
}
