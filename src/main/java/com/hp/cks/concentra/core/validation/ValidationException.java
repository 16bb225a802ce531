/*
 * Checked exception used by the validation code; it carries only an optional message.
 */
package com.hp.cks.concentra.core.validation;

public class ValidationException extends Exception
{

   
   
   public ValidationException ()
   {
      super ();
   }
   
   
   public ValidationException (String pString)
   {
      super (pString);
   }

}
