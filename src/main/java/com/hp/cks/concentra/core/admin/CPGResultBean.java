package com.hp.cks.concentra.core.admin;

/**
 * A CPG (c_cpg) of a CMG as listed: its id, name, description, the names of
 * its product groups and its category.
 */
public class CPGResultBean
{
	private String objectId = null;
	private String name = null;
	private String description = null;
	private String[] productNames = null;
	private String category = null;

	/**
	 * There are no setters, but productNames is kept as the caller's own array, not a copy.
	 */
	public CPGResultBean(String objectId, String name, String description, String[] productNames, String category)
	{
		this.objectId = objectId;
		this.name = name;
		this.description = description;
		this.productNames = productNames;
		this.category = category;
	}

	public String getObjectId()
	{
		return objectId;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	/** the display names of the member product groups */
	public String[] getProductNames()
	{
		// Returns the stored array itself, so changing its elements changes this bean.
		return productNames;
	}

	public String getCategory()
	{
		return category;
	}
}
