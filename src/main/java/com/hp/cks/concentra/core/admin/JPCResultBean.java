package com.hp.cks.concentra.core.admin;

/**
 * A JPC (c_jpc) as listed: its id, name, description, the names and the ids
 * (group_id) of its product groups and its category.
 */
public class JPCResultBean
{
	private String objectId = null;
	private String name = null;
	private String description = null;
	private String[] productNames = null;
	private String[] productNumbers = null;
	private String category = null;

	public JPCResultBean(String objectId, String name, String description, String[] productNames,
			String[] productNumbers, String category)
	{
		this.objectId = objectId;
		this.name = name;
		this.description = description;
		this.productNames = productNames;
		this.productNumbers = productNumbers;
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
		return productNames;
	}

	/** the ids of the member product groups, in the order of getProductNames() */
	public String[] getProductNumbers()
	{
		return productNumbers;
	}

	public String getCategory()
	{
		return category;
	}
}
