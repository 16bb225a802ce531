package com.hp.cks.concentra.core.metadataMgmt;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;

import java.util.ArrayList;

/**
 * A CVL table of values with details shared by several content classes
 * (e.g. c_document_types: document_type, document_type_detail, content_class):
 * like ValueDetailCVLConfig, but only the rows of the content class of the
 * metadata dictionary (ContClassValueCVLConfig.CONTENT_CLASS) are read and written.
 * A value without detail is a row whose detail column is ''.
 */
public class ContClassValueDetailCVLConfig extends ValueDetailCVLConfig
{

	public ContClassValueDetailCVLConfig(ConcentraSession adminSession, String tableName,
			boolean hasIPosition, String valueColumnName, String detailColumnName)
	{
		super(adminSession, tableName, hasIPosition, valueColumnName, detailColumnName);
	}

	/**
	 * Doubles single quotes so a value can be placed inside a quoted DQL literal.
	 */
	private static String escapeDql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	private static String contentClassClause()
	{
		return ContClassValueCVLConfig.contentClassClause();
	}

	private static String contentClassWhere()
	{
		// This is the full where form, for queries with no other condition. contentClassClause
		// only appends to an existing condition.
		return "where " + MetadataConstants.CONTENTCLASS + "='" + ContClassValueCVLConfig.CONTENT_CLASS + "'";
	}

	/**
	 * Restricts a query to the rows of the content class without detail.
	 */
	@Override
	public void addNoDetailClause(StringBuffer dql)
	{
		super.addNoDetailClause(dql);
		dql.append(contentClassClause());
	}

	/**
	 * Returns the distinct values of the content class in the CVL table.
	 */
	@Override
	protected String[] getValueNames() throws DfException, DmRepositoryException
	{
		// Distinct is used because a value has one row per detail.
		return getColumn(valueColumnName, true, contentClassWhere(), "ContClassValueDetailCVLConfig-get CVL values ");
	}

	/**
	 * Returns the details of a value of the content class.
	 */
	@Override
	protected String[] getDetailNames(String valueName) throws DfException, DmRepositoryException
	{
		// Not distinct: each row of the value gives one detail, including '' for the row without
		// detail.
		return getColumn(detailColumnName, false, "where " + valueColumnName + " = '" + escapeDql(valueName) + "'"
				+ contentClassClause(), "ContClassValueDetailCVLConfig-get details entries ");
	}

	/**
	 * getColumn overwrites the shared dql buffer, so callers must not keep a query in it across
	 * this call.
	 */
	private String[] getColumn(String columnName, boolean distinct, String whereClause, String description) throws DfException, DmRepositoryException
	{
		ArrayList names = new ArrayList();
		IDfCollection result = null;
		try
		{
			dql.setLength(0);
			if (distinct)
			{
				dql.append("select distinct ");
			}
			else
			{
				dql.append("select ");
			}
			dql.append(columnName).append(" from dm_dbo.").append(tableName).append(" ").append(whereClause);
			result = DocbaseUtils.executeQuery(session, dql.toString(), 1, description + dql.toString());
			while (result.next())
			{
				names.add(result.getString(columnName));
			}
			result.close();
		}
		catch (Exception e)
		{
			// Any failure is logged and rethrown as a DmRepositoryException.
			throw new DmRepositoryException(SessionLog.log("Failed to get CVL Table entries: " + e.getMessage(), -2, session, getClass().getName()));
		}
		finally
		{
			DocbaseUtils.closeCollection(result);
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	private boolean hasValue(String valueName) throws DfException, DmRepositoryException
	{
		// A null or empty name counts as absent, so addEntry goes on to insert it.
		if (valueName == null || valueName.length() == 0)
		{
			return false;
		}
		dql.setLength(0);
		dql.append("select ").append(valueColumnName).append(" from dm_dbo.").append(tableName);
		dql.append(" where ").append(valueColumnName).append("='").append(escapeDql(valueName)).append("'");
		// addNoDetailClause adds the restriction to rows without detail and to the content class.
		addNoDetailClause(dql);
		return DocbaseUtils.itemExists(session, dql.toString());
	}

	/**
	 * @return true if the value of the content class has this detail
	 */
	@Override
	public boolean hasDetail(String value, String detail) throws DfException, DmRepositoryException
	{
		// A null or empty value or detail counts as absent.
		if (value == null || value.length() == 0 || detail == null || detail.length() == 0)
		{
			return false;
		}
		dql.setLength(0);
		dql.append("select ").append(detailColumnName).append(" from dm_dbo.").append(tableName);
		dql.append(" where ").append(valueColumnName).append("='").append(escapeDql(value)).append("' and ");
		dql.append(detailColumnName).append("='").append(escapeDql(detail)).append("'");
		dql.append(contentClassClause());
		return DocbaseUtils.itemExists(session, dql.toString());
	}

	/**
	 * Adds a pending value (value-parent: childName) or a pending detail
	 * (parentName, childName) of the content class, if not there yet.
	 */
	@Override
	public void addEntry(String newDocType, String parentName, String childName) throws DfException, DmRepositoryException
	{
		String value;
		String detail;
		if (newDocType == "value-parent")
		{
			if (hasValue(childName))
			{
				return;
			}
			value = childName;
			// A value is stored with detail '', the form of a value without detail.
			detail = "";
		}
		else
		{
			// A detail already present under the value is skipped, which keeps details unique per
			// value.
			if (hasDetail(parentName, childName))
			{
				return;
			}
			value = parentName;
			detail = childName;
		}
		dql.setLength(0);
		dql.append("insert into dm_dbo.").append(tableName).append(" (");
		dql.append(valueColumnName).append(", ").append(detailColumnName).append(", ");
		dql.append(MetadataConstants.CONTENTCLASS).append(", ").append("status");
		if (hasIPosition)
		{
			dql.append(", ").append("i_position");
		}
		dql.append(") values ('");
		dql.append(escapeDql(value)).append("', '").append(escapeDql(detail)).append("', '");
		dql.append(ContClassValueCVLConfig.CONTENT_CLASS).append("', '").append("P").append("'");
		if (hasIPosition)
		{
			// The position is computed only among the rows of this content class.
			dql.append(", ").append(createLastIPosition(contentClassWhere()));
		}
		dql.append(")");
		executeDql();
	}

	/**
	 * Deletes a pending value (value-parent) or a pending detail of the content class;
	 * the last detail of a value leaves the value without detail.
	 */
	@Override
	public void deleteEntry(String docType, String parentName, String childName) throws DfException, DmRepositoryException
	{
		boolean oneEntry = false;
		if (docType == "value-child")
		{
			// The count is taken before dql is cleared, because getDetailNames builds its own
			// query in the same buffer.
			oneEntry = (getDetailNames(parentName).length == 1);
		}
		dql.setLength(0);
		if (docType == "value-parent")
		{
			dql.append("delete from dm_dbo.").append(tableName).append(" where ");
			dql.append(valueColumnName).append("='").append(escapeDql(childName));
			dql.append("' and ").append("status").append("='").append("P").append("'");
		}
		else if (oneEntry)
		{
			// When the value has one detail, the row is turned into the value without detail
			// (detail '', status "A") instead of being deleted, so the value remains.
			dql.append("update dm_dbo.").append(tableName).append(" set ");
			dql.append(detailColumnName).append("='', ").append("status");
			dql.append("='").append("A").append("'");
			dql.append(" where ").append(valueColumnName).append("='");
			dql.append(escapeDql(parentName)).append("'");
		}
		else
		{
			dql.append("delete from dm_dbo.").append(tableName).append(" where ");
			dql.append(valueColumnName).append("='").append(escapeDql(parentName)).append("' and ");
			dql.append(detailColumnName).append("='").append(escapeDql(childName));
			dql.append("' and ").append("status").append("='").append("P").append("'");
		}
		// Each branch ends with a condition, so the content class clause can be appended to any of
		// them.
		dql.append(contentClassClause());
		executeDql();
	}

	/**
	 * @return the status of a value (value-parent) or of a detail of the content class
	 */
	@Override
	public String getStatus(String docType, String parentName, String childName) throws DfException, DmRepositoryException
	{
		dql.setLength(0);
		dql.append("select status from dm_dbo.").append(tableName).append(" where ");
		dql.append(valueColumnName).append("='");
		if (docType == "value-parent")
		{
			// For value-parent, every row of the value matches, whatever its detail.
			dql.append(escapeDql(childName)).append("'");
		}
		else
		{
			dql.append(escapeDql(parentName)).append("' and ").append(detailColumnName).append("='");
			dql.append(escapeDql(childName)).append("'");
		}
		dql.append(contentClassClause());
		return getStatus();
	}

	/**
	 * Sets the status of a value (value-parent) or of a detail of the content class.
	 */
	@Override
	public void setStatus(String newDocType, String parentName, String childName, String oldStatus,
			String newStatus) throws DfException, DmRepositoryException
	{
		String status = getStatus(newDocType, parentName, childName);
		// If there is no row (null status) or the status is unchanged, nothing is written and the
		// list is not rebuilt.
		if (status == null || status.equals(newStatus))
		{
			return;
		}
		dql.setLength(0);
		dql.append("update dm_dbo.").append(tableName).append(" set ").append("status");
		dql.append("='").append(escapeDql(newStatus)).append("' where ");
		if (newDocType == "value-parent")
		{
			dql.append(valueColumnName).append("='").append(escapeDql(childName)).append("'");
			// With oldStatus "A" only rows now "A" change. With "D" only the row without detail
			// changes. Otherwise every row of the value changes.
			if (oldStatus == "A")
			{
				dql.append(" and status='").append("A").append("'");
			}
			else if (oldStatus == "D")
			{
				dql.append(" and ").append(detailColumnName).append("=''");
			}
		}
		else
		{
			dql.append(valueColumnName).append("='").append(escapeDql(parentName)).append("' and ");
			dql.append(detailColumnName).append("='").append(escapeDql(childName)).append("'");
		}
		dql.append(contentClassClause());
		executeDql();
		updateList();
	}

	/**
	 * Renames a value (value-parent) or a detail of the content class.
	 */
	@Override
	public void updateEntry(String newDocType, String parentName, String childName,
			String oldChildName) throws DfException, DmRepositoryException
	{
		dql.setLength(0);
		if (newDocType == "value-parent")
		{
			dql.append("update dm_dbo.").append(tableName).append(" set ").append(valueColumnName).append("='");
			dql.append(escapeDql(childName)).append("' where ");
			// Renaming a value renames all its rows, one per detail.
			dql.append(valueColumnName).append("='").append(escapeDql(oldChildName)).append("'");
		}
		else
		{
			// Renaming a detail that does not exist does nothing. A target name already used under
			// the value throws, so details stay unique.
			if (!hasDetail(parentName, oldChildName))
			{
				return;
			}
			if (hasDetail(parentName, childName))
			{
				throw new DfException("Detail Value " + childName + " already exists");
			}
			// hasDetail filled the shared buffer, so it is cleared again before the update is
			// built.
			dql.setLength(0);
			dql.append("update dm_dbo.").append(tableName).append(" set ").append(detailColumnName);
			dql.append("='").append(escapeDql(childName)).append("' where ");
			dql.append(valueColumnName).append("='").append(escapeDql(parentName)).append("' and ");
			dql.append(detailColumnName).append("='").append(escapeDql(oldChildName)).append("'");
		}
		dql.append(contentClassClause());
		executeDql();
		updateList();
	}
}
