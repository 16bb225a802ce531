package com.hp.cks.concentra.core.metadataMgmt;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.hp.cks.common.helper.RelationshipValueBean;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.hp.cks.concentra.core.session.SessionException;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.GeneralValidator;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Helper class to determine whether an item is a Business Defined Property
 */
public class BizDefinedProperty {
	/* Reference list names */
	public static final String BusinessDefinedPropertyNames = "CBusinessDefinedPropertiesNames";

	public static final String BusinessDefinedPropertyValues = "CBusinessDefinedPropertiesValues";

	/* SQL used to read all the Business Defined Properties */
	public static final String ALL_BUSINESS_DEFINED_PROPERTIES_DQL = "select distinct property_name, "
			+ "is_controlled, is_repeating, status, is_collection_bdp, is_date_bdp from dm_dbo."
			+ "c_biz_defined_property_names" + " order by 1";

	/* The SQL used to get all the values for controlled BDPs */
	public static final String ALL_BUSINESS_DEFINED_PROPERTY_VALUES_DQL = "select "
			+ "property_name , property_value, status from dm_dbo."
			+ "c_biz_defined_property_values" + " order by 1";

	/* The reference list details to be used to monitor updates to the BDPs */
	public static String[][] referenceListInfo = {
			{
					BusinessDefinedPropertyNames,
					"select distinct property_name, "
							+ "is_controlled, is_repeating, status, is_collection_bdp, is_date_bdp from dm_dbo."
							+ "c_biz_defined_property_names" + " order by 1" },
			{
					BusinessDefinedPropertyValues,
					"select "
							+ "property_name , property_value, status from dm_dbo."
							+ "c_biz_defined_property_values" + " order by 1" }

	};

	/** Extractor format for date based Business Defined Properties */
	public static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * The convenience methods format(Date) and parse(String) route through these two overloads, so
	 * they are serialized as well.
	 */
	public static final SimpleDateFormat DATE_BDP_FORMAT = new SimpleDateFormat(
			DATE_FORMAT) {
		// shared by all request threads: one format or parse at a time
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			return super.format(date, toAppendTo, pos);
		}

		public synchronized Date parse(String text, ParsePosition pos) {
			return super.parse(text, pos);
		}
	};

	/**
	 * Map of all the business defined properties. Key = Property Name, Value is
	 * BizDefinedProperty object
	 */
	private static HashMap nameProperty = null;

	/** Map of all the possible values for the property */
	HashMap values = null;

	/** Property name */
	String name;

	/** True if the property is allowed to have multiple values */
	boolean isRepeating;

	/** True if date format is of Forma yyyy-MM-dd */
	boolean isDateBdp;

	/**
	 * True if the property is allowed to have multiple values stored separated
	 * by a comma
	 */
	boolean isCollectionBdp;

	/** True if the property values are controlled through a list */
	boolean isControlled;

	/** Status of the property */
	String status;

	/**
	 * Create a business defined property object
	 * 
	 * @param name
	 *            Name of the property
	 * @param isRepeating
	 *            True if the property can take multiple values, in other words,
	 *            is the property leveled
	 * @param isControlled
	 *            True if the values for the property are controlled through a
	 *            list
	 * @param status
	 *            Status of the property
	 * @param isCollectionBdp
	 *            True if the property is can have multiple values separated by a
	 *            comma
	 * @param isDateBdp
	 *            True if date format is of Form yyyy-MM-dd
	 */
	public BizDefinedProperty(String name, boolean isRepeating,
			boolean isControlled, String status, boolean isCollectionBdp,
			boolean isDateBdp) {
		this.name = name;
		this.isRepeating = isRepeating;
		this.isDateBdp = isDateBdp;
		this.isCollectionBdp = isCollectionBdp;
		this.isControlled = isControlled;
		this.status = status;
		// Only controlled properties get a value map. For the rest, addValue does nothing and
		// hasActiveValue is always false.
		if (isControlled)
			values = new HashMap();
	}

	/**
	 * Add a possibly value to the property
	 * 
	 * @param name
	 *            Name of the value
	 * @param status
	 *            Status of the value
	 */
	public void addValue(String name, String status) {
		// A repeated value name overwrites the earlier status.
		if (values != null)
			values.put(name, status);
	}

	/**
	 * Does the property have a value with the specified name which has an active
	 * status
	 * 
	 * @param value
	 *            Name of the value
	 * @return True if the property can have the value specified and the value is
	 *         in an active status
	 */
	public boolean hasActiveValue(String value) {
		if (values == null)
			return false;
		if (values.containsKey(value) == false)
			return false;
		// Only the exact, case-sensitive status "A" counts as active. The stored status must be
		// non-null.
		return ((String) values.get(value)).equals("A");
	}

	/**
	 * Returns the live cached map, not a copy, and null for an uncontrolled property.
	 */
	public HashMap getValues() {
		return values;
	}

	/**
	 * Is the property active
	 * 
	 * @return True if the property has a status of active
	 */
	public boolean isActive() {
		// Active means exactly "A". The status must be non-null.
		return status.equals("A");
	}

	/**
	 * Is the property a repeating property
	 * 
	 * @return True if the property can take multiple values, in other words, is
	 *         the property leveled
	 */
	public boolean isRepeating() {
		return isRepeating;
	}

	/**
	 * Is the date format of the property of Form yyyy-MM-dd
	 * 
	 * @return True if date format is of Form yyyy-MM-dd
	 */
	public boolean isDateBdp() {
		return isDateBdp;
	}

	/**
	 * Is the property can have multiple values separated by a comma
	 * 
	 * @return True if the property is can have multiple values separated by a
	 *         comma
	 */
	public boolean isCollectionBdp() {
		return isCollectionBdp;
	}

	/**
	 * True if the values for the property are controlled through a list
	 * 
	 * @return True if the property values are controlled through a list
	 */
	public boolean isControlled() {
		return isControlled;
	}

	/**
	 * Load all of the Business Defined Property values into the map
	 * 
	 * @param session
	 *            Session to obtain data with
	 * @throws DfException
	 *             if a problem occurs accessing the repository
	 * @throws DmRepositoryException
	 *             if the properties or their values could not be loaded
	 */
	public static void loadMap(ConcentraSession session) throws DfException,
			DmRepositoryException {
		// Build into a fresh map and publish it only at the end, so a failed load leaves the
		// previous map in place.
		HashMap newNameProperty = new HashMap();
		IDfCollection result = null;
		try {
			result = DocbaseUtils.executeQuery(session,
					ALL_BUSINESS_DEFINED_PROPERTIES_DQL,
					1, "Load all BDPs");
			while (result.next()) {
				String name = result.getString("property_name");
				boolean isControlled = result
						.getBoolean("is_controlled");
				boolean isRepeating = result
						.getBoolean("is_repeating");
				boolean isDateBdp = result.getBoolean("is_date_bdp");
				boolean isCollectionBdp = result
						.getBoolean("is_collection_bdp");
				String status = result
						.getString("status");
				BizDefinedProperty bizDefProp = new BizDefinedProperty(name,
						isRepeating, isControlled, status, isCollectionBdp,
						isDateBdp);
				// The query applies distinct to all six columns, so one name with differing flags
				// yields several rows. The last row put wins, and order by 1 sorts only on the
				// name, so which row wins is not fixed.
				newNameProperty.put(name, bizDefProp);
			}
		} catch (Exception e) {
			throw new DmRepositoryException(SessionLog
					.log("Failed to load all the BDPs because of"
							+ "error: " + e.getMessage(), -2,
							session, "BizDefinedProperty"));
		} finally {
			// Close the first collection before the variable is reused for the values query.
			DocbaseUtils.closeCollection(result);
		}
		try {
			result = DocbaseUtils.executeQuery(session,
					ALL_BUSINESS_DEFINED_PROPERTY_VALUES_DQL,
					1, "Load all BDP values");

			while (result.next()) {
				String name = result.getString("property_name");
				String value = result.getString("property_value");
				String status = result.getString("status");
				// A value row for an unknown name is skipped. A value row for an uncontrolled
				// property is also dropped, by addValue.
				if (newNameProperty.containsKey(name)) {
					// We ignore any that we do not find for the moment, could
					// be the BDP has not yet
					// been created
					((BizDefinedProperty) newNameProperty.get(name)).addValue(
							value, status);
				}
			}
			// Assigned only after both queries succeed, so readers see either the old map or the
			// complete new one.
			nameProperty = newNameProperty;
		} catch (Exception e) {
			throw new DmRepositoryException(SessionLog
					.log("Failed to Load all BDP values because of"
							+ "error: " + e.getMessage(), -2,
							session, "BizDefinedProperty"));
		} finally {
			DocbaseUtils.closeCollection(result);
		}

	}

	/**
	 * Filters a snapshot by the collection flag. Entries whose value is null, which arise for
	 * unknown names in a filtered map, fail the instanceof test and are dropped.
	 */
	public static synchronized HashMap getLevelBasedPropertyMap(
			String cmgIdentifier, boolean isCollection) {
		HashMap levelBasedBdpMap = new HashMap();

		HashMap map = getPropertyMap(cmgIdentifier);

		Iterator iterator = map.keySet().iterator();
		Object key;
		Object value;
		BizDefinedProperty bdpHolder = null;
		while (iterator.hasNext()) {
			key = iterator.next();
			value = map.get(key);
			if (value instanceof BizDefinedProperty) {
				bdpHolder = (BizDefinedProperty) value;
				if (bdpHolder != null) {
					if ((isCollection) && (bdpHolder.isCollectionBdp())) {
						levelBasedBdpMap.put(key, value);
					} else if (!isCollection && !bdpHolder.isCollectionBdp()) {
						levelBasedBdpMap.put(key, value);
					}
				}
			}
		}

		return levelBasedBdpMap;
	}

	/**
	 * Obtain the property map for the specified base CMG identifier
	 * 
	 * @param cmgIdentifier
	 *            CMG identifier
	 * @return Map of properties for all the CMG by CMG identifier
	 */
	public static synchronized HashMap getPropertyMap(String cmgIdentifier) {
		// Load on first use. After a failure nameProperty stays null, so every later call retries
		// both queries.
		if (nameProperty == null) {
			ConcentraSession adminSession = null;
			try {
				adminSession = ConcentraSessionManager.getAdminSession();
				loadMap(adminSession);
			} catch (SessionException se) {
				SessionLog.log("Failed to load all the BDPs because of"
						+ "error: " + se.getMessage(), -2, adminSession,
						"BizDefinedProperty");
			} catch (DfException de) {
				SessionLog.log("Failed to load all the BDPs because of"
						+ "error: " + de.getMessage(), -2, adminSession,
						"BizDefinedProperty");
			} catch (DmRepositoryException dme) {
				// Already logged by loadMap; the load is tried again next call

			} finally {
				// The admin session is released whether or not the load succeeded.
				if (adminSession != null) {
					adminSession.release();
				}
			}
		}

		// Callers get an empty map rather than null when loading failed.
		if (nameProperty == null) {
			return new HashMap();
		}

		// If no identifier then we do not filter the properties.
		if (cmgIdentifier == null) {
			// This is the shared cached map itself. Callers must not modify it, and they keep the
			// old snapshot after a reload.
			return nameProperty;
		}

		HashMap filteredCMGMap = new HashMap();

		// if identifer does not begin with 00 then it is an acronym so
		// convert to id to match format.
		if (!(cmgIdentifier.startsWith("00")) || (cmgIdentifier.length() != 16)) {
			// getCmgId gives blank when nothing matches or on error. Then only beans with a blank
			// parent can match.
			cmgIdentifier = getCmgId(cmgIdentifier);
		}

		Vector cmgIds = GeneralValidator.getList(null,
				"generalCMGIdBusinessDefinedPropertyRelationship");
		Iterator ids = cmgIds.iterator();
		String prop;
		RelationshipValueBean bean;
		while (ids.hasNext()) {
			bean = (RelationshipValueBean) ids.next();

			// Each bean pairs a CMG id (parent) with a property name (child).
			if (bean.getParent().equals(cmgIdentifier)) {
				prop = bean.getChild();
				if (prop != null) {
					// A child naming an unknown property is still added, with a null value.
					filteredCMGMap.put(prop, nameProperty.get(prop));
				}
			}
		}

		return filteredCMGMap;

	}

	/**
	 * Load the business defined property data if required
	 * 
	 * @param session
	 *            Session to use to load with
	 * @param tableNames
	 *            Tables that have been updated
	 * @throws DfException
	 *             in case of errors
	 * @throws DmRepositoryException
	 *             if the properties could not be reloaded
	 */
	public static void update(ConcentraSession session, HashSet tableNames)
			throws DfException, DmRepositoryException {
		// The matching names are removed from the caller's set, which must therefore allow
		// removal. The reload runs once even when both lists changed.
		boolean load = false;
		String tableName;
		for (Iterator it = tableNames.iterator(); it.hasNext();) {
			tableName = (String) it.next();
			if (tableName
					.equals(BizDefinedProperty.BusinessDefinedPropertyNames)
					|| tableName
							.equals(BizDefinedProperty.BusinessDefinedPropertyValues)) {
				it.remove();
				load = true;
			}
		}
		if (load)
			BizDefinedProperty.loadMap(session);

	}

	/**
	 * Obtain the ID for the CMG represented by the specified acronym
	 * 
	 * @param cmgId
	 *            Acronym of the CMG
	 * @return ID of the CMG, or blank if not found
	 */
	public static String getCmgId(String cmgId) {
		IDfCollection results = null;
		ConcentraSession adminSession = null;
		// Blank is returned when no row matches or any lookup error occurs; nothing is thrown.
		String cmg = "";
		try {
			adminSession = ConcentraSessionManager.getAdminSession();
			// Double any single quotes so the acronym stays inside the DQL literal
			String acronym = (cmgId == null) ? null : cmgId.replace("'", "''");
			String cmdIdDql = "select r_object_id from c_cmg"
					+ " where acronym = '" + acronym + "'";
			results = DocbaseUtils.executeQuery(adminSession, cmdIdDql,
					1, "Get CMG id for the CMG Acronym");
			// If several CMGs share the acronym, the last row read wins.
			while (results.next()) {
				cmg = results.getString("r_object_id");
			}
		} catch (SessionException se) {
			SessionLog.log(
					"Failed to cmg value because of" + "error: "
							+ se.getMessage(), -2, adminSession,
					"BizDefinedProperty");
			return cmg;
		} catch (DfException de) {
			SessionLog.log(
					"Failed to cmg value because of" + "error: "
							+ de.getMessage(), -2, adminSession,
					"BizDefinedProperty");
			return cmg;
		} catch (DmRepositoryException dme) {
			SessionLog.log(
					"Failed to cmg value because of" + "error: "
							+ dme.getMessage(), -2, adminSession,
					"BizDefinedProperty");
			return cmg;

		} finally {
			if (adminSession != null) {
				adminSession.release();
			}
			DocbaseUtils.closeCollection(results);
		}
		return cmg;
	}

	/**
	 * Check whether a properties has been set if Collection format
	 * 
	 * @param fullTitle
	 *            Name of the property
	 * @return True if the property is known and is a collection property
	 */
	public static boolean isCollectionBDP(String fullTitle) {
		HashMap bdpMap = getPropertyMap(null);
		if ((bdpMap == null) || (!bdpMap.containsKey(fullTitle)))
			return false;
		BizDefinedProperty bdp = (BizDefinedProperty) bdpMap.get(fullTitle);
		return bdp.isCollectionBdp();
	}
}
