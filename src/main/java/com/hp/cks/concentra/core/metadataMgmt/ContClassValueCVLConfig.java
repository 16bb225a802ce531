package com.hp.cks.concentra.core.metadataMgmt;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;

import java.util.ArrayList;

/**
 * A CVL table of single values shared by several content classes
 * (e.g. c_extra_property_names, c_publication_destinations): like ValueCVLConfig,
 * but only the rows of the content class of the metadata dictionary are read and written.
 */
public class ContClassValueCVLConfig extends ValueCVLConfig
{

	/** the content class whose values the metadata dictionary holds */
	public static final String CONTENT_CLASS = "c_support_doc";

	public ContClassValueCVLConfig(ConcentraSession pSession, String pTableName, boolean pIPosition,
			String pValueColumnName)
	{
		super(pSession, pTableName, pIPosition, pValueColumnName);
	}

	/**
	 * Doubles single quotes so a value can be placed inside a quoted DQL literal.
	 */
	private static String escapeDql(String pValue)
	{
		// Single quotes are doubled. For example, O'Brien becomes O''Brien inside '...'. Null
		// stays null.
		return pValue == null ? null : pValue.replace("'", "''");
	}

	/**
	 * @return the condition on the content class, to follow a where clause
	 */
	static String contentClassClause()
	{
		// The clause starts with " and ", so it must follow an existing where condition.
		return " and " + MetadataConstants.CONTENTCLASS + "='" + CONTENT_CLASS + "'";
	}

	/**
	 * Restricts a query to the rows of the content class.
	 */
	@Override
	public void addNoDetailClause(StringBuffer dql)
	{
		// The parent's restriction is appended first, because this clause only adds to a condition
		// that already exists.
		super.addNoDetailClause(dql);
		dql.append(contentClassClause());
	}

	/**
	 * Returns the distinct values of the content class in the CVL table.
	 */
	@Override
	protected String[] getValueNames() throws DfException, DmRepositoryException
	{
		ArrayList names = new ArrayList();
		IDfCollection result = null;
		try
		{
			// dql is a buffer shared by every query of this object, so each one clears it before
			// building.
			dql.setLength(0);
			dql.append("select distinct ").append(valueColumnName).append(" from dm_dbo.").append(tableName);
			dql.append(" where ").append(MetadataConstants.CONTENTCLASS).append("='").append(CONTENT_CLASS).append("'");
			result = DocbaseUtils.executeQuery(session, dql.toString(), 1, "ContClassValueCVLConfig-get CVL values " + dql.toString());
			while (result.next())
			{
				names.add(result.getString(valueColumnName));
			}
			result.close();
		}
		catch (Exception e)
		{
			// Any failure, including a DfException, is logged and rethrown as a
			// DmRepositoryException.
			throw new DmRepositoryException(SessionLog.log("Failed to get CVL Table values: " + e.getMessage(), -2, session, getClass().getName()));
		}
		finally
		{
			DocbaseUtils.closeCollection(result);
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	private boolean hasValue(String pValueName) throws DfException, DmRepositoryException
	{
		// A null or empty name counts as absent, so addEntry goes on to insert it.
		if ((pValueName == null) || (pValueName.length() == 0))
		{
			return false;
		}
		dql.setLength(0);
		dql.append("select ").append(valueColumnName).append(" from dm_dbo.").append(tableName);
		dql.append(" where ").append(valueColumnName).append("='").append(escapeDql(pValueName)).append("'");
		addNoDetailClause(dql);
		return DocbaseUtils.itemExists(session, dql.toString());
	}

	/**
	 * Adds a pending value of the content class, if not there yet.
	 */
	@Override
	public void addEntry(String pNewDocType, String pParentName, String pChildName) throws DfException, DmRepositoryException
	{
		if (pNewDocType != "value-parent" && pNewDocType != "value-childless"
				&& pNewDocType != "value-business-defined")
		{
			throw new DfException("ContClassValueCVLConfig- not adding a value-parent value");
		}
		// A value already in the content class is skipped without an error, which keeps values
		// unique.
		if (hasValue(pChildName))
		{
			return;
		}
		dql.setLength(0);
		dql.append("insert into dm_dbo.").append(tableName).append(" (");
		dql.append(valueColumnName).append(", ").append(MetadataConstants.CONTENTCLASS).append(", ").append("status");
		if (hasIPosition)
		{
			dql.append(", ").append("i_position");
		}
		dql.append(") values ('");
		dql.append(escapeDql(pChildName)).append("', '").append(CONTENT_CLASS).append("', '");
		// New rows always start with status "P". deleteEntry removes only rows that are still "P".
		dql.append("P").append("'");
		if (hasIPosition)
		{
			// The position is computed only among the rows of this content class.
			dql.append(", ").append(createLastIPosition("where " + MetadataConstants.CONTENTCLASS + "='" + CONTENT_CLASS + "'"));
		}
		dql.append(")");
		executeDql();
	}

	/**
	 * Deletes a pending value of the content class.
	 */
	@Override
	public void deleteEntry(String pDocType, String pParentName, String pChildName) throws DfException, DmRepositoryException
	{
		if (pDocType != "value-parent" && pDocType != "value-childless"
				&& pDocType != "value-business-defined")
		{
			throw new DfException("ContClassValueCVLConfig- not deleting a value-parent value");
		}
		dql.setLength(0);
		dql.append("delete from dm_dbo.").append(tableName).append(" where ");
		// Only rows with status "P" and this content class are deleted. Any other row of the value
		// stays.
		dql.append(valueColumnName).append("='").append(escapeDql(pChildName)).append("' and status='");
		dql.append("P").append("'");
		dql.append(contentClassClause());
		executeDql();
	}

	/**
	 * Sets the status of a value of the content class.
	 */
	@Override
	public void setStatus(String pNewDocType, String pParentName, String pChildName, String pOldStatus, String pNewStatus) throws DfException, DmRepositoryException
	{
		if (pNewDocType != "value-parent" && pNewDocType != "value-childless"
				&& pNewDocType != "value-business-defined")
		{
			throw new DfException("ContClassValueCVLConfig- not updating a value-parent value");
		}
		// If there is no row (null status) or the status is unchanged, nothing is written and the
		// list is not rebuilt.
		String status = getStatus(pNewDocType, pParentName, pChildName);
		if ((status == null) || status.equals(pNewStatus))
		{
			return;
		}
		dql.setLength(0);
		dql.append("update dm_dbo.").append(tableName).append(" set status='");
		// Every row of the value in this content class gets the new status.
		dql.append(escapeDql(pNewStatus)).append("' where ").append(valueColumnName).append("='").append(escapeDql(pChildName)).append("'");
		dql.append(contentClassClause());
		if (pNewDocType == "value-parent" && pOldStatus == "A")
		{
			dql.append(" and status='").append("A").append("'");
		}
		executeDql();
		// The list is rebuilt only after a status change or a rename. addEntry and deleteEntry do
		// not rebuild it.
		updateList();
	}

	/**
	 * Renames a value of the content class.
	 */
	@Override
	public void updateEntry(String pNewDocType, String pParentName, String pChildName, String pOldChildName) throws DfException, DmRepositoryException
	{
		dql.setLength(0);
		// The rename applies to every row of the old value in this content class.
		dql.append("update dm_dbo.").append(tableName).append(" set ").append(valueColumnName).append("='");
		dql.append(escapeDql(pChildName)).append("' where ");
		dql.append(valueColumnName).append("='").append(escapeDql(pOldChildName)).append("'");
		dql.append(contentClassClause());
		executeDql();
		updateList();
	}
}
