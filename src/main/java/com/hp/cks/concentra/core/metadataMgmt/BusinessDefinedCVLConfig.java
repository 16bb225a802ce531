package com.hp.cks.concentra.core.metadataMgmt;

import com.seldevia.fc.common.DfException;
import com.hp.cks.common.helper.ReferenceListBean;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.validation.GeneralValidator;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;

/**
 * CVL configuration for the Business Defined Properties and their values
 */
public class BusinessDefinedCVLConfig extends ValueDetailCVLConfig {
	/**
	 * Constructor for creating an instance of this object. All of the important
	 * table names and other values will be registered based on the passed
	 * information.
	 * 
	 * @param session
	 *            a valid connection to the docbase.
	 * @param tableName
	 *            the name of the table (in the database) which contains all the
	 *            values.
	 * @param hasIPosition
	 *            whether or not the CVL table has the i-position to determine
	 *            sort order.
	 * @param valueColumnName
	 *            the name of the primary value column.
	 * @param detailColumnName
	 *            the name of the auxiliary information column.
	 */
	public BusinessDefinedCVLConfig(ConcentraSession session, String tableName,
			boolean hasIPosition, String valueColumnName,
			String detailColumnName) {
		super(session, tableName, hasIPosition, valueColumnName,
				detailColumnName);
	}

	/**
	 * Add new entry within the properties associated with this object.
	 * 
	 * @param docType
	 *            the string passed up by DCTM indicating which type of document
	 *            to be added.
	 * @param parentValue
	 *            the string passed up by DCTM indicating the parent value.
	 * @param childValue
	 *            the string passed up by DCTM indicating the new value
	 * 
	 * @throws DfException
	 *             if any error occurs in accessing the repository.
	 * @throws DmRepositoryException
	 *             if any unknown management is requested.
	 */
	@Override
	public void addEntry(String docType, String parentValue, String childValue)
			throws DfException, DmRepositoryException {

		// A property name needs no extra row here. Values are passed on as value-child, and any
		// other document type is ignored.
		if (docType == "property-business-defined") {
			// nothing to add so get out
		} else if (docType == "value-business-defined") {
			super.addEntry("value-child", parentValue,
					childValue);
		}
	}

	/**
	 * Delete an entry within the properties associated with this object.
	 * 
	 * @param docType
	 *            the string passed up by DCTM indicating which type of document
	 *            should be deleted.
	 * @param parentValue
	 *            the string passed up by DCTM indicating the parent value.
	 * @param childValue
	 *            the string passed up by DCTM indicating the value.
	 * 
	 * @throws DfException
	 *             if any error occurs in accessing the repository.
	 * @throws DmRepositoryException
	 *             if any unknown management is requested.
	 */
	@Override
	public void deleteEntry(String docType, String parentValue,
			String childValue) throws DfException, DmRepositoryException {
		String childType;

		// The name row is removed only while its status is P. The parent class is still called
		// with value-parent either way.
		if (docType == "property-business-defined") {
			// Reset the shared buffer so no text from an earlier statement remains.
			dql.setLength(0);
			dql
					.append("delete from dm_dbo.").append(
							"c_biz_defined_property_names");
			dql.append(" where ").append(
					"property_name").append(
					"='");
			// With the child value O'Neil this builds property_name='O''Neil' and status='P'.
			dql.append(escapeQuotes(childValue)).append(
					"' and ").append(
					"status").append(
					"='");
			dql.append("P").append("'");
			executeDql();
			childType = "value-parent";
		} else {
			// Every other document type, known or not, is deleted as a value-child.
			childType = "value-child";
		}
		super.deleteEntry(childType, parentValue, childValue);

	}

	/**
	 * Obtain the status for a document.
	 * 
	 * @param docType
	 *            the string passed up by DCTM indicating which type of document
	 *            should be deleted.
	 * @param parentValue
	 *            the string passed up by DCTM indicating the parent value.
	 * @param childValue
	 *            the string passed up by DCTM indicating the value.
	 * @return the status of the requested document.
	 * 
	 * @throws DfException
	 *             if any error occurs in accessing the repository.
	 * @throws DmRepositoryException
	 *             if any unknown management is requested.
	 */
	@Override
	public String getStatus(String docType, String parentValue,
			String childValue) throws DfException, DmRepositoryException {
		// Reads the status of the property-name row. Document types not handled here return null.
		if (docType == "property-business-defined") {
			dql.setLength(0);
			dql
					.append("select ")
					.append("status")
					.append(" from dm_dbo.")
					.append("c_biz_defined_property_names");
			dql.append(" where ").append(
					"property_name").append(
					"='");
			dql.append(escapeQuotes(childValue)).append("'");
			return getStatus();
		} else if (docType == "value-business-defined"
				|| docType == "value-child") {
			return super.getStatus("value-child",
					parentValue, childValue);
		}
		return null;
	}

	/**
	 * Set the status of an entry in the specified CVL table.
	 * 
	 * @param docType
	 *            the string passed up by DCTM indicating what type of document
	 *            is being changed.
	 * @param parentValue
	 *            the string passed up by DCTM indicating the parent value.
	 * @param childValue
	 *            the string passed up by DCTM indicating the child value.
	 * @param oldStatus
	 *            the string passed up by DCTM indicating the old status.
	 * @param newStatus
	 *            the string passed up by DCTM indicating the new status.
	 * 
	 * @throws DfException
	 *             if any error occurs in accessing the repository.
	 * @throws DmRepositoryException
	 *             if any unknown management is requested.
	 */
	@Override
	public void setStatus(String docType, String parentValue,
			String childValue, String oldStatus, String newStatus)
			throws DfException, DmRepositoryException {
		// For a property, oldStatus is not checked: the row is updated whatever its current
		// status.
		if (docType == "property-business-defined") {
			dql.setLength(0);
			dql
					.append("update dm_dbo.")
					.append("c_biz_defined_property_names");
			dql.append(" set ").append("status").append(
					"='");
			dql
					.append(escapeQuotes(newStatus))
					.append("'")
					.append(" where ")
					.append("property_name")
					.append("='");
			dql.append(escapeQuotes(childValue)).append("'");
			executeDql();
			// Refresh the validator's list for this table so later lookups see the new status.
			GeneralValidator.updateListForTable(session,
					"c_biz_defined_property_names");
		} else if (docType == "value-business-defined") {
			super.setStatus("value-child", parentValue,
					childValue, oldStatus, newStatus);
		}

	}

	/**
	 * Update an entry in the specified CVL table.
	 * 
	 * @param docType
	 *            the string passed up by DCTM indicating what type of document
	 *            is being changed.
	 * @param parentValue
	 *            the string passed up by DCTM indicating the parent value.
	 * @param childValue
	 *            the string passed up by DCTM indicating the new value.
	 * @param oldValue
	 *            the string passed up by DCTM indicating the old value.
	 * 
	 * @throws DfException
	 *             if any error occurs in accessing the repository.
	 * @throws DmRepositoryException
	 *             if any unknown management is requested.
	 */
	@Override
	public void updateEntry(String docType, String parentValue,
			String childValue, String oldValue) throws DfException,
			DmRepositoryException {
		// Rename a property. The existence check must run before the update. Renaming a name to
		// itself finds its own row and throws.
		if (docType == "property-business-defined") {
			dql.setLength(0);
			dql
					.append("select ")
					.append("property_name")
					.append(" from dm_dbo.")
					.append("c_biz_defined_property_names");
			// The new property name must not already exist
			dql.append(" where ").append(
					"property_name").append(
					" = ").append("'").append(
					escapeQuotes(childValue)).append("'");
			// Throwing here leaves the table unchanged.
			if (DocbaseUtils.itemExists(session, dql.toString())) {
				throw new DfException("Business Defined Property"
						+ " " + childValue + " already exists");
			}
			dql.setLength(0);
			dql
					.append("update dm_dbo.")
					.append("c_biz_defined_property_names");
			dql.append(" set ").append(
					"property_name").append(
					"='");
			dql
					.append(escapeQuotes(childValue))
					.append("'")
					.append(" where ")
					.append("property_name").append(
							"='");
			dql.append(escapeQuotes(oldValue)).append("'");

			executeDql();
			// Refresh the validator's list so the renamed property is visible.
			GeneralValidator.updateListForTable(session,
					"c_biz_defined_property_names");
		} else if (docType == "value-business-defined") {
			super.updateEntry("value-child", parentValue,
					childValue, oldValue);
		}
	}

	/**
	 * Obtain a fully populated reference list bean for the given table. For
	 * more information as to what should be returned refer to the interface
	 * documentation.
	 * 
	 * @return Reference list bean instance matching the given table
	 * 
	 * @throws DfException
	 *             if any error occurs in accessing the repository.
	 * @throws DmRepositoryException
	 *             if any other error occurs.
	 */
	@Override
	public ReferenceListBean buildReferenceListBean() throws DfException,
			DmRepositoryException {

		return null;
	}

	/**
	 * Double any single quotes so a value stays inside its DQL string literal.
	 */
	private static String escapeQuotes(String value) {
		// A null value passes through unchanged. For example, "it's" becomes "it''s".
		return (value == null) ? null : value.replace("'", "''");
	}
}
