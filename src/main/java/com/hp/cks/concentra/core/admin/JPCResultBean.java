package com.hp.cks.concentra.core.admin;

/**
 * A JPC (c_jpc) as listed: like a CPG, with the ids (group_id) of its product
 * groups besides their names.
 */
public class JPCResultBean extends CPGResultBean
{
	private String[] productNumbers = null;

	public JPCResultBean(String objectId, String name, String description, String[] productNames,
			String[] productNumbers, String category)
	{
		super(objectId, name, description, productNames, category);
		// Index i of productNumbers belongs to index i of productNames. The lengths are not
		// checked here.
		this.productNumbers = productNumbers;
	}

	/** the ids of the member product groups, in the order of getProductNames() */
	public String[] getProductNumbers()
	{
		return productNumbers;
	}
}
