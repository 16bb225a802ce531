/*
 * Declares a component disclosure level list name and its query in static fields, which hide the
 * same-named CBaseObjectValidator fields. It defines no relationship lists.
 */
package com.hp.cks.concentra.core.validation;

public class CComponentValidator extends CBaseObjectValidator {

	CComponentValidator() {}

	public static final String DisclosureLevel =
		"CComponentDisclosureLevel";

	// *** REFERENCE TYPE VALIDATION ITEMS
	public final static String[][] referenceListInfo =
	{
		{
		 DisclosureLevel,
		 "select disclosure_level as val, disclosure_level as label from " +
         "dm_dbo.c_disclosure_levels where content_class='c_base_object' order by i_position"
		}
	
    };
	
		
	public final static String[][] relationshipListInfo =
		null;

}
