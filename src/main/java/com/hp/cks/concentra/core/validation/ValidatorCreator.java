/*
 * Maps a repository object type name to a fresh validator of the matching class, logging and
 * rejecting names it does not know.
 */
package com.hp.cks.concentra.core.validation;

import com.hp.cks.concentra.core.session.SessionLog;

public final class ValidatorCreator
{

public static CBaseObjectValidator constructNewValidator(java.lang.String objectType)
   throws com.hp.cks.concentra.core.validation.ValidationException
   {
   // Null or empty input is logged at level 2 and yields null instead of an exception, so callers
   // must handle a null result as well as ValidationException.
   if (objectType==null || "".equals(objectType))
	{
	SessionLog.log ("constructNewValidator() Invalid objectType: "+objectType+" - cannot create object", 2, null, "ValidatorCreator");
        return null;
	}
	
   // Names are compared exactly and case-sensitively, and a new instance is built on each call;
   // c_base_object is served by the component validator.
   if (objectType.equals("c_base_object")) return new com.hp.cks.concentra.core.validation.CComponentValidator();
   if (objectType.equals("c_support_doc")) return new com.hp.cks.concentra.core.validation.CSupportDocValidator();
   if (objectType.equals("c_manual_doc")) return new com.hp.cks.concentra.core.validation.CManualDocValidator();
   if (objectType.equals("c_library_doc")) return new com.hp.cks.concentra.core.validation.CLibraryDocValidator();
   if (objectType.equals("c_marketing_doc")) return new com.hp.cks.concentra.core.validation.CMarketingDocValidator();
   if (objectType.equals("c_product_setup_doc")) return new com.hp.cks.concentra.core.validation.CProductSetupDocValidator();
   if (objectType.equals("c_standard_marketing_doc")) return new com.hp.cks.concentra.core.validation.CStandardMarketingDocValidator();
   if (objectType.equals("c_hho_marketing_doc")) return new com.hp.cks.concentra.core.validation.CHHOMarketingDocValidator();
   if (objectType.equals("c_content_feedback_doc")) return new com.hp.cks.concentra.core.validation.CContentFeedbackDocValidator();
   if (objectType.equals("c_solution_spec_doc")) return new com.hp.cks.concentra.core.validation.CSolutionSpecDocValidator();
   if (objectType.equals("c_general_purpose_doc")) return new com.hp.cks.concentra.core.validation.CGeneralPurposeDocValidator();
   // Any other non-empty name, such as C_SUPPORT_DOC in upper case, ends here; the text that
   // SessionLog.log returns becomes the exception message.
   throw new com.hp.cks.concentra.core.validation.ValidationException (SessionLog.log("ValidatorCreator() Unexpected object type: "+objectType+" - cannot create object", -2, null, "ValidatorCreator"));
   }

}
