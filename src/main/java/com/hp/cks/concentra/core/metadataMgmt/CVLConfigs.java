/*
 * Holds one row of c_metadata_cvl_tables (table name, handler class, optional value and detail
 * column names, i_position flag) and builds the matching CVLConfig subclass by reflection. A
 * static map keyed by table name is loaded from that table on first use and then served from
 * memory. createConfig inserts a row and adds it to the map, and getReferenceLists walks the map
 * to collect each handler's ReferenceListBean. A failed load sets the map back to null so the next
 * call tries again.
 */
package com.hp.cks.concentra.core.metadataMgmt;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

public class CVLConfigs
{

	String tableName;
	String cvlClassName;
	String valueColName;
	String detailColName;
	boolean hasIPosition;

	public CVLConfigs(
		String tableName,
		String cvlClassName,
		String valueColName,
		String detailColName,
		boolean hasIPosition)
	{
		this.tableName = tableName;
		this.cvlClassName = cvlClassName;
		this.valueColName = valueColName;
		this.detailColName = detailColName;
		this.hasIPosition = hasIPosition;
	}

	public String getCvlClassName()
	{
		return cvlClassName;
	}

	/**
	 * The constructor signature is (ConcentraSession, String, boolean) plus one String for each
	 * non-empty column name, value before detail. A row with only a detail column therefore passes
	 * the detail name as the single extra String. Any failure, including no matching public
	 * constructor, is logged and returns null.
	 */
	public CVLConfig getCVLConfig(ConcentraSession session)
	{
		try
		{
			Class cvlConfigClass = Class.forName(this.cvlClassName);
			if (cvlConfigClass == null)
			{
				SessionLog.log("No class found for class reference "
						+ this.cvlClassName, -2, session,
						this.getClass().getName());
				return null;
			}
			// need to create class with parameters based on info in database
			ArrayList classTypes = new ArrayList();
			ArrayList parms = new ArrayList();
			classTypes.add(com.hp.cks.concentra.core.session.ConcentraSession.class);
			parms.add(session);
			classTypes.add(String.class);
			parms.add(this.tableName);
			classTypes.add(boolean.class);
			// Boxed because reflection takes Object arguments; newInstance unboxes it for the
			// boolean parameter.
			parms.add(new Boolean(this.hasIPosition));
			// add the value column name
			if (this.valueColName != null && this.valueColName.length() > 0)
			{
				classTypes.add(String.class);
				parms.add(this.valueColName);
			}
			// add the detail column name field
			if (this.detailColName != null && this.detailColName.length() > 0)
			{
				classTypes.add(String.class);
				parms.add(this.detailColName);
			}
			Constructor c = cvlConfigClass
					.getConstructor((Class[]) classTypes
							.toArray(new Class[classTypes.size()]));
			if (c == null)
			{
				return null;
			}
			return (CVLConfig) c.newInstance(parms.toArray());
		}
		catch (Exception e)
		{
			SessionLog.log("No constructor found for class " + this.cvlClassName,
					-2, session, this.getClass().getName());
			e.printStackTrace();
			return null;
		}
	}

	public String getTableName()
	{
		return tableName;
	}

	public String getValueColName()
	{
		return valueColName;
	}

	public String getDetailColName()
	{
		return detailColName;
	}

	public boolean getHasIPosition()
	{
		return hasIPosition;
	}

	// doubles single quotes so a value cannot break out of its DQL string literal
	private static String escapeDql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Text values are quoted and escaped. Null column names are stored as empty strings, which
	 * getCVLConfig treats as absent. has_i_position is written as 1 or 0 to match the equals("1")
	 * test used when loading. A result with no row, or any other error, becomes
	 * DmRepositoryException.
	 */
	public static void createConfig(
		ConcentraSession adminSession,
		String tableName,
		String className,
		String valueColumnName,
		String detailColumnName,
		boolean hasIPosition)
		throws DfException, DmRepositoryException
	{

		StringBuffer dql = new StringBuffer();

		IDfCollection qryResults = null;

		dql.append("insert into ").append("dm_dbo.c_metadata_cvl_tables");
		dql.append(" (");
		dql.append("config_class").append(",");
		dql.append("table_name").append(",");
		dql.append("value_column_name").append(",");
		dql.append("detail_column_name").append(",");
		dql.append("has_i_position");
		dql.append(") values (");
		dql.append("'").append(escapeDql(className)).append("',");
		dql.append("'").append(escapeDql(tableName)).append("',");
		dql.append("'").append(valueColumnName == null ? "" : escapeDql(valueColumnName)).append("',");
		dql.append("'").append(detailColumnName == null ? "" : escapeDql(detailColumnName)).append("',");
		dql.append(hasIPosition ? '1' : '0').append(")");
		try
		{
			qryResults = DocbaseUtils.executeQuery(adminSession, dql.toString(),
					3,
					"Insert new CVL Config Table entry");
			if (!qryResults.next())
			{
				throw new DfException(
						"Failed to insert new row into CVL Config Table");
			}
			qryResults.close();
		}
		catch (Exception e)
		{
			throw new DmRepositoryException(
					SessionLog
							.log(
									"Failed to insert new CVL Config Table entry due to: "
											+ e.getMessage(),
									-2, adminSession,
									"createConfig()"));
		}
		finally
		{
			DocbaseUtils.closeCollection(qryResults);
		}

		// Runs only after a successful insert. If the map loads here it may already hold the new
		// row, and put then replaces it with an equal entry.
		CVLConfigs cvlConfig = new CVLConfigs(tableName, className,
				valueColumnName, detailColumnName, hasIPosition);
		HashMap cfgsMap = getConfigsMap();
		cfgsMap.put(tableName, cvlConfig);
	}

	private static HashMap cvlConfigsMap;

	/**
	 * Synchronized so that concurrent first calls load the table once; the temporary admin session
	 * is released even when loading fails.
	 */
	public static synchronized HashMap getConfigsMap() throws DfException,
			DmRepositoryException
	{
		if (cvlConfigsMap != null)
		{
			return cvlConfigsMap;
		}
		ConcentraSession session = null;
		try
		{
			session = ConcentraSessionManager.getAdminSession();
			return getConfigsMap(session);
		}
		finally
		{
			if (session != null)
			{
				session.release();
			}
		}
	}

	/**
	 * The map is filled while rows are read, so it is reset to null on failure rather than being
	 * left partly loaded.
	 */
	private static synchronized HashMap getConfigsMap(ConcentraSession session)
		throws DfException, DmRepositoryException
	{
		if (cvlConfigsMap == null)
		{
			cvlConfigsMap = new HashMap();
			StringBuffer dql = new StringBuffer();
			IDfCollection qryResults = null;
			dql.append("select * from ").append(
					"dm_dbo.c_metadata_cvl_tables");

			try
			{
				qryResults = DocbaseUtils.executeQuery(session, dql.toString(),
						1, "Load Config Table entries");
				while (qryResults.next())
				{
					String tName = qryResults.getString("table_name");
					String cvlCName = qryResults.getString("config_class");
					String vCName = qryResults.getString("value_column_name");
					String dCName = qryResults.getString("detail_column_name");
					String iPos = qryResults.getString("has_i_position");

					CVLConfigs cvlConfig = new CVLConfigs(tName, cvlCName,
							vCName, dCName, iPos.equals("1"));
					cvlConfigsMap.put(tName, cvlConfig);
				}
				qryResults.close();
			}
			catch (Exception e)
			{
				cvlConfigsMap = null;
				throw new DmRepositoryException(
						SessionLog
								.log(
										"Failed to load Config table entries due to error: "
												+ e.getMessage(),
										-2, session,
										"getConfigsMap"));
			}
			finally
			{
				DocbaseUtils.closeCollection(qryResults);
			}
		}
		return cvlConfigsMap;
	}

	public static boolean hasConfig(String tableName) throws DfException,
			DmRepositoryException
	{
		HashMap cfgs = getConfigsMap();
		return cfgs.containsKey(tableName);
	}

	/**
	 * The caller's session is used both to load the map and to construct the handler; an unknown
	 * table name yields null.
	 */
	public static CVLConfig getCVLConfig(ConcentraSession session,
			String tableName) throws DfException, DmRepositoryException
	{
		HashMap cfgsMap = getConfigsMap(session);
		CVLConfigs cvlConfig = (CVLConfigs) cfgsMap.get(tableName);
		return (cvlConfig != null) ? cvlConfig.getCVLConfig(session) : null;
	}

	/**
	 * An admin session is opened only when none is passed, and only that session is released
	 * afterward.
	 */
	public static HashMap getReferenceLists(ConcentraSession session)
			throws DfException, DmRepositoryException
	{
		HashMap cfgs = getConfigsMap();
		String[] tableNames = (String[]) cfgs.keySet().toArray(
				new String[cfgs.keySet().size()]);
		ConcentraSession aSession = null;
		if (session == null)
		{
			aSession = ConcentraSessionManager.getAdminSession();
		}
		try
		{
			return getReferenceLists(session == null ? aSession : session,
					tableNames);
		}
		finally
		{
			if (aSession != null)
			{
				aSession.release();
			}
		}
	}

	/**
	 * Each table name maps to its handler's bean, or to null when no handler can be built.
	 */
	public static HashMap getReferenceLists(
		ConcentraSession session,
		String[] tableNames) throws DfException, DmRepositoryException
	{
		HashMap retMap = new HashMap();
		for (int i = 0; i < tableNames.length; i++)
		{
			CVLConfig cvlCfg = getCVLConfig(session, tableNames[i]);
			retMap.put(tableNames[i], (cvlCfg != null) ? cvlCfg
					.buildReferenceListBean() : null);
		}
		return retMap;
	}

}
