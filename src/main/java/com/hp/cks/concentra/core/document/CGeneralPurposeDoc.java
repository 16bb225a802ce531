/*
 * Specializes the base document for general purpose documents: it names the repository object and
 * collection types, sets defaults on a new object, adds checks to the inherited validity check,
 * and adjusts the result of a copy. checkValidity collects failures into a message string and into
 * missing-property flags inherited from the base class, then writes the combined outcome back into
 * the ValidationResult the base returned. setPropertiesToNewCopy runs the base copy first, then
 * rewrites the version and keywords, and stores the validity result only after those changes.
 * Several feature switches return a fixed false, such as component adding, translation and
 * requests on changes.
 */
package com.hp.cks.concentra.core.document;

import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.StringOps;

import java.util.Arrays;
import java.util.Vector;

public class CGeneralPurposeDoc extends CDocument
{

  protected String getObjectTypeConstant() { return "c_general_purpose_doc"; }
  protected String getCollectionObjectTypeConstant() { return "c_general_purpose_col"; }

  protected CGeneralPurposeDoc() throws ValidationException {

  }

  protected CGeneralPurposeDoc(ConcentraSession concentraSession) throws ValidationException {
    super(concentraSession);
  }

  protected CGeneralPurposeDoc(ConcentraSession concentraSession, String objectId) throws DfException, DmRepositoryException, ValidationException {
    super(concentraSession, objectId);
    // The log entry is written only after the base constructor has run with the given id.
    SessionLog.log("Constructing General Purpose Doc: objectId <" + objectId + ">", 2, session, this.getClass().getName());
  }


  // Set initial defaults
  protected void setDefaultValues() throws DfException, DmRepositoryException {
    try {
      super.setDefaultValues();

      setContentVersion("1");

      setLanguageCode("EN_US");
  
      // Keep only the default regions that pass validation
      String[] regions = {"United States"};
      // The regions are copied into a Vector so entries can be removed while the loop walks the
      // unchanged array. If validateRegion rejects "United States", the Vector ends up empty and
      // setRegions receives an empty array.
      Vector regionsAsVec=StringOps.stringArrayToVector(regions);
      for(int i=0;i<regions.length;i++) {
        try {
          validator.validateRegion(session,regions[i],getCmgId());
        }catch( ValidationException ve ) {
          regionsAsVec.remove(regions[i]);
        }
      }
      setRegions( StringOps.vectorToStringArray( regionsAsVec ));
      setDisclosureLevel("HP Confidential");

      setPublicationPriority("Low");
       
    } catch (Exception e) {
        // Any exception from the steps above, including DfException, becomes a
        // DmRepositoryException built from the logged message.
        throw new DmRepositoryException(SessionLog.log("Failed in setDefaultValues()", -2, session, this.getClass().getName()));
    }
  }

  // Adds the general purpose document checks to the base validation
  public ValidationResult checkValidity() throws DfException, DmRepositoryException, ValidationException {
    ValidationResult validationResult=super.checkValidity();
    boolean isValid=validationResult.isValid;
    String info=validationResult.info;

    // Check that content version is a positive integer
    try {
      // Values such as "0" or "-3" fail the range test. Text such as "abc", an empty string or
      // null makes parseInt throw NumberFormatException, which is handled the same way below.
      if (Integer.parseInt(getContentVersion()) < 1) {
        SessionLog.log("checkValidity(): object is invalid because it doesn't have a content version", 1, session, this.getClass().getName());
        info+="Content version must be a positive integer";
        isValid = false;
      }
    } catch( NumberFormatException nfe ) {
      SessionLog.log("checkValidity(): object is invalid because it doesn't have a content version", 1, session, this.getClass().getName());
      info+="Content version must be a positive integer";
      isValid = false;
    }

    // Check for a publication priority
    if (getPublicationPriority() == null || getPublicationPriority().length() < 1) {
      // A missing priority only clears isValid. It adds no text to info and sets no
      // missing-property flag.
      SessionLog.log("checkValidity(): object is invalid because it doesn't have a publication priority value", 2, session, this.getClass().getName());
      isValid = false;
    }

   
    // Check for a valid language code
    if (getLanguageCode() == null || getLanguageCode().length() < 1) {
      SessionLog.log("checkValidity(): object is invalid because it doesn't have a language code", 2, session, this.getClass().getName());
      // missingRequiredProperties is shared with the base checks, so the "required properties are
      // missing" sentence is added to info at most once, however many fields are missing.
      if(!missingRequiredProperties) {
        info+="Some required properties are missing. Please check the properties highlighted in red. ";
      }
      missingRequiredProperties=true;
      languageCodeMissing = true;
      isValid = false;
    }
       
    // Check for a non null content size
    if (getContentSize() == 0) {
      SessionLog.log("checkValidity(): object is invalid because its content size is 0", 2, session, this.getClass().getName());
      info+= "Content is missing. ";
      isValid = false;
    }        

    // Check for a title
    if((getFullTitle()).equals("")||getFullTitle().length() < 1 ){
      SessionLog.log("checkValidity(): object is invalid because it doesn't have any title", 2, session, this.getClass().getName());
      if(!missingRequiredProperties) {
        info+="Some required properties are missing. Please check the properties highlighted in red. ";
      }
      missingRequiredProperties=true;
      // fullTitleMissing, like languageCodeMissing, marks which field is missing, in addition to
      // the shared missing-properties message.
      fullTitleMissing = true;
      isValid = false;
    }        
        
    SessionLog.log("valid flag = " + isValid + " for object " + getObjectName() + " (ID: " + getObjectId() + ")", 1, session, this.getClass().getName());
    // The accumulated flag and message are written back into the object the base check returned,
    // so callers see one combined result.
    validationResult.SetResult(isValid, info);
    return validationResult;
  }


  public boolean setPropertiesToNewCopy(String sourceId, String language, boolean cleanContent, String cmgId, String wfId, String targetProjectId, String[] regions, String originalFileName, String originalDocId, String originalSystem, String performerUser, String userComment, String requestorName, boolean resetContentValidFlag, String sourceObjectName) throws DfException, DmRepositoryException,ValidationException {
    // The language argument is not passed on; the base copy receives null in its place.
    super.setPropertiesToNewCopy(sourceId, null, cleanContent, cmgId, wfId, targetProjectId, regions, originalFileName, originalDocId, originalSystem, performerUser, userComment, requestorName, resetContentValidFlag, sourceObjectName);

    //set content version 1 on the copy and replace the source name in the keywords with the new object name
    setContentVersion("1");

    String[] keywords = getSearchKeywords();
    // The source object's name is taken out of the search keywords and the copy's own name is
    // added, so the keywords refer to the new object.
    keywords = StringOps.removeFromArray(keywords, sourceObjectName);
    keywords = StringOps.appendToArray(keywords, getObjectName());
    setSearchKeywords(keywords);

    // Store the validity result and save
    setValidFlag( checkValidity().isValid );
    save(); 
    return true;
  }


  public boolean getNoContentAccepted() { 
    return false; 
  }

 
  protected String getDocDisplayInfo() throws DfException {
    String displayInfo=null;

    return displayInfo;
  }
  
  protected String getColDisplayInfo() throws DfException {
    // The cast assumes collectionObject holds a CGeneralPurposeDocCollection. Any other type
    // throws ClassCastException.
    return ((CGeneralPurposeDocCollection)collectionObject).getColDisplayInfo();   
  }   


  public boolean getDisplayExtraProperties() { return false; }

  // Language code followed by the sorted regions, colon separated
  protected String getInstancePropertyValues() throws DfException, DmRepositoryException {
    String valueString = "";
    valueString = this.getLanguageCode();
    String[] regionsArray = this.getRegions();
    // The sort works in place on the array getRegions returned, so the result does not depend on
    // region order. Language "EN_US" with regions {"Mexico","Canada"} gives "EN_US:Canada:Mexico".
    Arrays.sort(regionsArray); //sort the array before adding
    valueString += ":" + StringOps.stringArrayToString(regionsArray, ":");
    return valueString;
  }
   
  boolean getRequiresAckownledgementRequestsOnPropertyChanges() { 
    return false; 
  }

  public boolean getRequiresRequestsOnContentChanges() { return false; }

  /**
   * A refusal by the base check returns false. The two cases below throw instead of returning
   * false: archiving a master that has multiple FINAL instances, and unarchiving a non-master when
   * the collection has no FINAL master.
   */
  public boolean canSetArchivedFlag(boolean archivedFlag) throws DmRepositoryException,DfException, ValidationException {
    if (!super.canSetArchivedFlag(archivedFlag)) {
      return false;
    } else if ( archivedFlag && getIsMasterInstance() && getHasMultipleFinalInstances()) {
      throw new ValidationException("This master document has multiple FINAL instances in its Collection and can't be Archived.");
    } else if( !archivedFlag && !getIsMasterInstance() && !isMasterFINAL() ) {
      throw new ValidationException("This non-master document can't be Unarchived as there is no FINAL master document in its Collection.");
    } else {
      return true;
    }
  }
  
  public synchronized boolean getCanAddComponent() throws DfException, DmRepositoryException {
    return false;
  }

  public boolean getIsTranslationApplicable() {
    return false;
  }

}
