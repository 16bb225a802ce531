/*
 * Models a solution spec document in the content repository: typed getters and setters over its
 * attributes, a validity check, and rules that gate editing, archiving and content actions. Most
 * setters first ask getCanEdit, which adds a FINAL-state block to the superclass rule. Most also
 * compare the old and new values, and only on a change do they write the attribute and append a
 * sentence to the inherited event log description. The tool type property steers several others:
 * the setters for event source ID, event codes and error situation codes refuse non-empty values
 * that do not fit the current tool type, and changing the tool type clears the fields of the other
 * type. checkValidity starts from the superclass result, appends messages and sets the
 * per-property missing flags that the getters at the end expose.
 */
package com.hp.cks.concentra.core.document;

import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.CSolutionSpecDocValidator;
import com.hp.cks.concentra.core.validation.GeneralValidator;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;

import java.util.Arrays;
import java.util.Vector;

  /**
   * Defines a CSolution Spec document.
   *
   */

public class CSolutionSpecDoc extends CDocument
{

  //**********************************************************////
  //** INSTANCE DATA **********************************////
  //**********************************************************////

  private boolean customSolutionIdMissing;
  /**
   * Together with customSolutionIdMissing just above, these flags start false. checkValidity sets
   * one to true when its required property is absent, and the matching getters near the end of the
   * class read them back, for example to highlight fields.
   */
  private boolean targetServerMissing;
  private boolean eSupportToolTypeMissing;
  private boolean eventSourceIdMissing;
  private boolean eventCodesMissing;
  private boolean errorSituationCodesMissing;
  private boolean solutionPriorityMissing;
  private boolean operatingSystemsMissing;
  private boolean solutionContentIdMissing;
  private boolean eventDescriptionIdMissing;
  private boolean solutionTitleIdMissing;
  

  //**********************************************************////
  //** INSTANCE METHODS *******************************////
  //**********************************************************////

  // defines the repository object type of the document
  // ------------------------
  protected String getObjectTypeConstant()
  {
    // The superclass uses this as the repository type of the document. The uniqueness query in
    // checkValidity names the same type literally, so both must change together.
    return "c_solution_spec_doc";
  }

  protected String getCollectionObjectTypeConstant()
  {
    // Repository type of the collection object that groups instances of this document.
    return "c_solution_spec_col";
  }

  // c'tor - disallow public construction
  // ------------------------
  protected CSolutionSpecDoc()
    throws ValidationException
  {
    // no-op
  }

  /**
   * Creates an instance bound to a session without loading a repository object.
   */
  protected CSolutionSpecDoc(ConcentraSession concentraSession)
    throws ValidationException
  {
    super(concentraSession);
  }

  /**
   * Loads the existing repository object with the given id through the superclass, then logs the
   * construction at level 2.
   */
  protected CSolutionSpecDoc(ConcentraSession concentraSession, String objectId)
    throws DfException, DmRepositoryException, ValidationException
  {
    super(concentraSession, objectId);
    SessionLog.log( "Constructing Solution Spec Doc: objectId <" + objectId + ">", 2, session, this.getClass().getName() );
  }

  //------------------------------------------------------------//
  //                                                            //
  //  Description:                                              //
  //  Sets some default values in case they are required.       //
  //  For instance, a doc import requires the language to be    //
  //  set among other properties.                               //
  //                                                            //
  //------------------------------------------------------------//
  protected void setDefaultValues() throws DfException, DmRepositoryException
  {
    // Any exception below, including ValidationExceptions from the superclass or from setRegions,
    // is turned into a DmRepositoryException whose text is the string returned by the logging
    // call.
    try
    {
      super.setDefaultValues();

      // The default region list holds a single entry. It is passed through a Vector and back to an
      // array before being stored with setRegions.
      String[] regions = { "Worldwide" };
      Vector regionsAsVec = StringOps.stringArrayToVector( regions );
      for ( int i = 0; i < regions.length; i++ )
      {
        try
        {
          // A region rejected by the validator is still stored, because the exception is swallowed
          // and regionsAsVec is built before the loop.
          validator.validateRegion( session, regions[i], getCmgId() );
        }
        catch( ValidationException e )
        {
          // an invalid region is tolerated here
        }
      }

      // On a document whose lifecycle state is still empty, setRegions and setLanguageCode below
      // skip the edit check, so defaults can be applied before a state exists.
      setRegions( StringOps.vectorToStringArray( regionsAsVec ) );
      setDisclosureLevel( "HP Confidential" );

      // Only a ValidationException is tolerated here. A DmRepositoryException or DfException from
      // setLanguageCode still reaches the outer catch and aborts the method.
      try
      {
        // set document language
        setLanguageCode( "EN_US" ); // required for doc
      }
      catch( ValidationException e )
      {
        // an invalid language is tolerated here
      }
      // assume content is valid
      setContentValidFlag( true );
    }
    catch( Exception e )
    {
      throw new DmRepositoryException( SessionLog.log( "Failed in setDefaultValues()", -2, session, this.getClass().getName() ) );
    }
  }

  //------------------------------------------------------------//
  //                                                            //
  //  Description:                                              //
  //  Check validity of document as far as properties are in    //
  //  question. It returns a ValidationResult with the          //
  //  boolean result and the collected messages.                //
  //                                                            //
  //------------------------------------------------------------//
  public ValidationResult checkValidity()
    throws DfException, DmRepositoryException, ValidationException
  {
    String info;
    boolean isValid;

    // Starts from the superclass outcome, so its verdict and messages carry through. Each failing
    // check below can only turn isValid to false and append to info.
    ValidationResult validationResult = super.checkValidity();
    isValid = validationResult.isValid;
    info = validationResult.info;

    // Validate:

    // PRECONDITION - Must have a valid Custom Solution ID
    if ( getCustomSolutionId() == null || getCustomSolutionId().length() < 1 )
    {
      SessionLog.log( "checkValidity(): object is invalid because it doesn't have a Custom Solution ID value", 2, session, this.getClass().getName() );
      // missingRequiredProperties is inherited and shared by every check, so the generic sentence
      // is appended once per call, however many fields are absent. With both target server and
      // title ID missing, info gains one such sentence.
      if ( missingRequiredProperties == false )
      {
        info += "Some required properties are missing. Please check the properties highlighted in red. ";
      }
      missingRequiredProperties = true;
      this.customSolutionIdMissing = true;
      isValid = false;
    }
    else
    {
      // Looks for another document (a different chronicle, so versions of this same document never
      // conflict) in WIP, IR or FINAL state with the same custom solution ID. Single quotes are
      // doubled for the query literal, so O'Neil becomes O''Neil.
      String dql = "select r_object_id from c_solution_spec_doc where i_chronicle_id<>'" + getChronicleId().replace( "'", "''" ) + "' and any r_version_label in ('WIP','IR','FINAL') and custom_solution_id='" + getCustomSolutionId().replace( "'", "''" ) + "'";
      if ( DocbaseUtils.itemExists( session, dql ) )
      {
        // A duplicate ID is not a missing property, so it sets no flag and adds its own sentence
        // instead of the generic one.
        SessionLog.log( "checkValidity(): object is invalid because it Custom Solution ID is not unique", 1, session, this.getClass().getName() );
        info += "Custom Solution ID must be unique. ";
        isValid = false;
      }
    }

    // PRECONDITION - Must have an eSupport Tool Type
    if ( getESupportToolType() == null || getESupportToolType().length() < 1 )
    {
      SessionLog.log( "checkValidity(): object is invalid because it doesn't have a eSupport Tool Type value", 2, session, this.getClass().getName() );
      if ( missingRequiredProperties == false )
      {
        info += "Some required properties are missing. Please check the properties highlighted in red. ";
      }
      missingRequiredProperties = true;
      this.eSupportToolTypeMissing = true;
      isValid = false;
    }
    // Based on ESupportToolType it must/or not fill some properties
    else
    {
      // Each of the two recognised tool types adds its own required fields. Any other tool type
      // value requires neither set of codes.
      if ( getESupportToolType().equals("Redbox") )
      {
        if ( getEventSourceId() == null || getEventSourceId().length() < 1 )
        {
          SessionLog.log( "checkValidity(): object is invalid because it doesn't have an Event Source ID Type value and eSupport Tool Type is Redbox", 2, session, this.getClass().getName() );
          if ( missingRequiredProperties == false )
          {
            info += "Some required properties are missing. Please check the properties highlighted in red. ";
          }
          missingRequiredProperties = true;
          this.eventSourceIdMissing = true;
          isValid = false;
        }

        // The length is read directly, so this check relies on getEventCodes returning an array,
        // possibly empty, when no codes are stored.
        if ( getEventCodes().length < 1 )
        {
          SessionLog.log( "checkValidity(): object is invalid because it doesn't have any Event Code value and eSupport Tool Type is Redbox", 2, session, this.getClass().getName() );
          if ( missingRequiredProperties == false )
          {
            info += "Some required properties are missing. Please check the properties highlighted in red. ";
          }
          missingRequiredProperties = true;
          this.eventCodesMissing = true;
          isValid = false;
        }
      }
      else if ( getESupportToolType().equals("Black Magic") )
      {
        if ( getErrorSituationCodes().length < 1 )
        {
          SessionLog.log( "checkValidity(): object is invalid because it doesn't have any Error Situation Code value and eSupport Tool Type is Black Magic", 2, session, this.getClass().getName() );
          if ( missingRequiredProperties == false )
          {
            info += "Some required properties are missing. Please check the properties highlighted in red. ";
          }
          missingRequiredProperties = true;
          this.errorSituationCodesMissing = true;
          isValid = false;
        }
      }
    }

    // PRECONDITION - Must have a Target Server
    if ( getTargetServer() == null || getTargetServer().length() < 1 )
    {
      // Unlike the codes above, target server is required whatever the tool type is.
      SessionLog.log( "checkValidity(): object is invalid because it doesn't have a Target Server value", 2, session, this.getClass().getName() );
      if ( missingRequiredProperties == false )
      {
        info += "Some required properties are missing. Please check the properties highlighted in red. ";
      }
      missingRequiredProperties = true;
      this.targetServerMissing = true;
      isValid = false;
    }


    // PRECONDITION - Must have Operating Systems
    if ( getOperatingSystems().length < 1 )
    {
      // Operating systems are checked by array length, so an empty repeating attribute counts as
      // missing.
      SessionLog.log( "checkValidity(): object is invalid because it doesn't have any Operating System value", 2, session, this.getClass().getName() );
      if ( missingRequiredProperties == false )
      {
        info += "Some required properties are missing. Please check the properties highlighted in red. ";
      }
      missingRequiredProperties = true;
      this.operatingSystemsMissing = true;
      isValid = false;
    }


    // PRECONDITION - Must have a Solution Content ID
    if ( getSolutionContentId() == null || getSolutionContentId().length() < 1 )
    {
      SessionLog.log( "checkValidity(): object is invalid because it doesn't have a Solution Content ID value", 2, session, this.getClass().getName() );
      if ( missingRequiredProperties == false )
      {
        info += "Some required properties are missing. Please check the properties highlighted in red. ";
      }
      missingRequiredProperties = true;
      this.solutionContentIdMissing = true;
      isValid = false;
    }

    // PRECONDITION - Must have a Event Description ID
    if ( getEventDescriptionId() == null || getEventDescriptionId().length() < 1 )
    {
      SessionLog.log( "checkValidity(): object is invalid because it doesn't have a Event Description ID value", 2, session, this.getClass().getName() );
      if ( missingRequiredProperties == false )
      {
        info += "Some required properties are missing. Please check the properties highlighted in red. ";
      }
      missingRequiredProperties = true;
      this.eventDescriptionIdMissing = true;
      isValid = false;
    }
    
    // PRECONDITION - Must have a Solution Title ID
    if ( getSolutionTitleId() == null || getSolutionTitleId().length() < 1 )
    {
      SessionLog.log( "checkValidity(): object is invalid because it doesn't have a Solution Title ID value", 2, session, this.getClass().getName() );
      if ( missingRequiredProperties == false )
      {
        info += "Some required properties are missing. Please check the properties highlighted in red. ";
      }
      missingRequiredProperties = true;
      this.solutionTitleIdMissing = true;
      isValid = false;
    }
        
    // PRECONDITION - Must have a language
    if ( getLanguageCode() == null || getLanguageCode().length() < 1 )
    {
      // languageCodeMissing and fullTitleMissing are inherited flags. They are set here because
      // this override repeats those checks for this document type.
      SessionLog.log( "checkValidity(): object is invalid because it doesn't have a language code", 2, session, this.getClass().getName() );
      if ( missingRequiredProperties == false )
      {
        info += "Some required properties are missing. Please check the properties highlighted in red. ";
      }
      missingRequiredProperties = true;
      this.languageCodeMissing = true;
      isValid = false;
    }

    // PRECONDITION - Doc MUST have a full title
    if ( getFullTitle() == null || getFullTitle().trim().length() < 1 )  // empty string null handling
    {
      // Trimming means a title made only of spaces counts as missing, which the plain length
      // checks above would not catch.
      SessionLog.log( "checkValidity(): document is invalid because it doesn't have a full title", 2, session, this.getClass().getName() );
      if ( missingRequiredProperties == false )
      {
        info += "Some required properties are missing. Please check the properties highlighted in red. ";
      }
      missingRequiredProperties = true;
      this.fullTitleMissing = true;
      isValid = false;
    }

    SessionLog.log( "valid flag = " + isValid + " for object " + getObjectName() + " (ID: " + getObjectId() + ")", 1, session, this.getClass().getName() );

    // The result object from the superclass is updated in place and returned, so callers get the
    // combined verdict and messages.
    validationResult.SetResult( isValid, info );

    return validationResult;
  }

  public void setFullTitle(String s) throws DmRepositoryException, DfException  {
    // Unlike setAuthors, setLanguageCode and setRegions, this check runs even when the title is
    // unchanged and when the lifecycle state is empty.
    if( !getCanEdit() ) {
      throw new DmRepositoryException( "Error while trying to update properties. Properties can not be updated on this " + getLifecycleState() + " document."
        + "  Please contact Support." ) ;
    }

    super.setFullTitle( s );
  }  

  public void setDescription(String s) throws DmRepositoryException, DfException  {
    if( !getCanEdit() ) {
      throw new DmRepositoryException( "Error while trying to update properties. Properties can not be updated on this " + getLifecycleState() + " document."
        + "  Please contact Support." );
    }

    super.setDescription( s );
  }

  public void setAuthors(String[] sa)
      throws DmRepositoryException, DfException, ValidationException {

   // Comparing first means passing the current value never throws, even on a document that cannot
   // be edited.
   String[] currentVal = getAuthors();
   if ( !StringOps.compareArray( currentVal, sa ) )
   {
     // The edit check applies only once a lifecycle state exists, so a new document can still
     // receive authors.
     if( !"".equals(getLifecycleState()) && !getCanEdit() ) {
       throw new DmRepositoryException( "Error while trying to update properties. Properties can not be updated on this " + getLifecycleState() + " document."
         + "  Please contact Support.");
     }

     super.setAuthors( sa );
   }
  }

   public void setLanguageCode(String s)
       throws DmRepositoryException, DfException, ValidationException {

    String currentVal = getLanguageCode();
    // Same pattern as setAuthors: no change means no check and no write. setDefaultValues relies
    // on the empty-state bypass to set the language.
    if ( !StringOps.compareStrings( currentVal, s ) )
    {
      if( !"".equals(getLifecycleState()) && !getCanEdit() ) {
        throw new DmRepositoryException( "Error while trying to update properties. Properties can not be updated on this " + getLifecycleState() + " document."
          + "  Please contact Support.");
      }

      super.setLanguageCode(s);
    }
  }

  public void setRegions( String[] sa )
    throws DmRepositoryException, DfException, ValidationException
  {
    String[] currentVal = getRegions();
  
    if( !StringOps.compareArray( currentVal, sa ) )
    {
      // With an empty lifecycle state the edit check is skipped. This is the path setDefaultValues
      // takes for its default region.
      if( !"".equals(getLifecycleState()) && !getCanEdit() )
      {
        throw new DmRepositoryException( "Error while trying to update properties. Properties can not be updated on this " + getLifecycleState() + " document."
                                         + "  Please contact Support." );
      }
  
      super.setRegions( sa );
    }
  }

  public void setConfidentialComment(String s)
      throws DmRepositoryException, DfException {

    // Checked unconditionally, like setFullTitle and setDescription, before the superclass stores
    // the comment.
    if( !getCanEdit() )
    {
      throw new DmRepositoryException( "Error while trying to update properties. Properties can not be updated on this " + getLifecycleState() + " document."
                                       + "  Please contact Support." );
    }

    super.setConfidentialComment( s );
  }

  public synchronized String getCustomSolutionId()
    throws DfException
  {
    // Reads the attribute directly from the inherited repository object on every call; nothing is
    // cached in this class.
    return document.getString( "custom_solution_id" );
  }

  public synchronized void setCustomSolutionId(String s)
    throws DmRepositoryException, DfException
  {
    if( !getCanEdit() )
    {
      throw new DmRepositoryException( "Error while trying to update properties. Properties can not be updated on this " + getLifecycleState() + " document."
                                       + "  Please contact Support." );
    }


    String currentVal = getCustomSolutionId();
    // Trimming happens before the comparison, so " ABC " against a stored "ABC" counts as
    // unchanged, and both the write and the log sentence are skipped.
    s = s.trim();
    if ( !StringOps.compareStrings( currentVal, s ) )
    {
      String from = "not specified";
      String to   = "not specified";
      // "not specified" stands in for a null or empty value on either side, so clearing a value of
      // ABC logs "updated from ABC to not specified".
      if ( currentVal != null && currentVal.length() > 0 )
      {
        from = currentVal;
      }
      if ( s != null && s.length() > 0 )
      {
        to   = s;
      }

      document.setString( "custom_solution_id", s );

      // eventLogDescription is inherited and only grows. Each changed property appends one
      // sentence, so two changes in one edit session give two sentences in order.
      eventLogDescription += "Custom Solution ID updated from " + from
                                                          + " to " + to + ". ";
    }
  }

  public boolean getNoContentAccepted()
  {
     // Fixed true for this type, so a document without content is accepted.
     return true;
  }


  public synchronized String getESupportToolType()
    throws DfException
  {
    return document.getString( "esupport_tool_type" );
  }

  public synchronized void setESupportToolType(String s)
    throws DmRepositoryException, DfException, ValidationException
  {
    if( !getCanEdit() )
    {
      throw new DmRepositoryException( "Error while trying to update properties. Properties can not be updated on this " + getLifecycleState() + " document."
                                       + "  Please contact Support." );
    }

    String currentVal = getESupportToolType();
    if ( !StringOps.compareStrings( currentVal, s ) )
    {
      ((CSolutionSpecDocValidator) validator).validateESupportToolType( session, s );

      document.setString( "esupport_tool_type", s );

      String from = "not specified";
      String to   = "not specified";

      if ( currentVal != null && currentVal.length() > 0 )
      {
        from = currentVal;
      }
      if ( s != null && s.length() > 0 )
      {
        to   = s;
      }
      eventLogDescription += "eSupport Tool Type updated from " + from
                                                          + " to " + to + ". ";

      // if changed, remove fields that don't apply anymore
      if ( s.equals("Redbox") )
      {
        setErrorSituationCodes( null );
      }
      else if ( s.equals("Black Magic") )
      {
        setEventCodes( null );
        setEventSourceId( null );
      }
    }
  }

  public synchronized String getTargetServer()
    throws DfException
  {
    return document.getString( "target_server" );
  }

  public synchronized void setTargetServer(String s)
    throws DmRepositoryException, DfException, ValidationException
  {
    if( !getCanEdit() )
    {
      throw new DmRepositoryException( "Error while trying to update properties. Properties can not be updated on this " + getLifecycleState() + " document."
                                       + "  Please contact Support." );
    }

    String currentVal = getTargetServer();
    if ( !StringOps.compareStrings( currentVal, s ) )
    {
      ((CSolutionSpecDocValidator) validator).validateTargetServer( session, s );

      document.setString( "target_server", s );

      String from = "not specified";
      String to   = "not specified";

      if ( currentVal != null && currentVal.length() > 0 )
      {
        from = currentVal;
      }
      if ( s != null && s.length() > 0 )
      {
        to   = s;
      }
      eventLogDescription += "Target Server updated from " + from
                                                          + " to " + to + ". ";
    }
  }


  public synchronized String getEventSourceId()
    throws DfException
  {
    return document.getString( "event_source_id" );
  }

  public synchronized void setEventSourceId(String s)
    throws DmRepositoryException, DfException
  {
    if( !getCanEdit() )
    {
      throw new DmRepositoryException( "Error while trying to update properties. Properties can not be updated on this " + getLifecycleState() + " document."
                                       + "  Please contact Support." );
    }

    // A non-empty ID is allowed only while the tool type is the one that uses event codes. Null or
    // empty passes at any time, which lets setESupportToolType clear the field.
    if ( s != null && s.length() > 0 && ( getESupportToolType() == null || !getESupportToolType().equals("Redbox") ) )
    {
      throw new DmRepositoryException( "Error while trying to update properties. Event Source ID only applies if eSupport Tool Type = 'Redbox'.");
    }

    String currentVal = getEventSourceId();
    if ( !StringOps.compareStrings( currentVal, s ) )
    {
      document.setString( "event_source_id", s );

      // The log sentence names no values, unlike the ID setters that record from and to.
      eventLogDescription += "Event Source ID updated. ";
    }
  }


  public synchronized int[] getEventCodes()
    throws DfException
  {
    // Event codes are a repeating integer attribute, returned as an array of all its values.
    return DocbaseUtils.getAllRepeatingInts( document, "event_codes" );
  }


  public synchronized void setEventCodes(int[] s)
    throws DmRepositoryException, DfException
  {
    if( !getCanEdit() )
    {
      throw new DmRepositoryException( "Error while trying to update properties. Properties can not be updated on this " + getLifecycleState() + " document."
                                       + "  Please contact Support." );
    }

    // The same tool-type rule as setEventSourceId. A null or empty array clears the codes whatever
    // the tool type.
    if ( s != null && s.length > 0 && ( getESupportToolType() == null || !getESupportToolType().equals("Redbox") ) )
    {
      throw new DmRepositoryException( "Error while trying to update properties. Event Codes only applies if eSupport Tool Type = 'Redbox'.");
    }

    // The codes are written without comparing to the stored values, and no event log sentence is
    // added.
    DocbaseUtils.setRepeatingInt( document, "event_codes", s );
  }


  public synchronized String[] getErrorSituationCodes()
    throws DfException
  {
    return DocbaseUtils.getAllRepeatingStrings( document, "error_situation_codes" );
  }


  public synchronized void setErrorSituationCodes(String[] sa)
    throws DmRepositoryException, DfException
  {
    if( !getCanEdit() )
    {
      throw new DmRepositoryException( "Error while trying to update properties. Properties can not be updated on this " + getLifecycleState() + " document." + "  Please contact Support." );
    }

    // Non-empty codes are allowed only under the other recognised tool type; null passes, which is
    // how setESupportToolType clears them.
    if ( sa != null && sa.length > 0 && ( getESupportToolType() == null || !getESupportToolType().equals("Black Magic") ) )
    {
      throw new DmRepositoryException( "Error while trying to update properties. Error Situation Codes only apply if eSupport Tool Type = 'Black Magic'." );
    }

    String[] currentVal = getErrorSituationCodes();
    // The repeating attribute is rewritten only when the arrays differ.
    if ( !StringOps.compareArray( currentVal, sa ) )
    {
      DocbaseUtils.setRepeatingString( document, "error_situation_codes", sa );

      eventLogDescription += "Error Situation Codes updated. ";
    }
  }


  public synchronized int getSolutionPriority()
    throws DfException
  {
    return document.getInt( "solution_priority" );
  }

  public synchronized void setSolutionPriority(int b)
    throws DmRepositoryException, DfException
  {
    if( !getCanEdit() )
    {
      throw new DmRepositoryException( "Error while trying to update properties. Properties can not be updated on this " + getLifecycleState() + " document."
                                       + "  Please contact Support." );
    }

    // Written without comparison and without an event log sentence. checkValidity does not check
    // priority.
    document.setInt( "solution_priority", b );
  }

  public synchronized boolean getInvisibleExecutionFlag()
    throws DfException
  {
    return document.getBoolean( "invisible_execution_flag" );
  }

  public synchronized void setInvisibleExecutionFlag(boolean b)
    throws DmRepositoryException, DfException
  {
    if( !getCanEdit() )
    {
      throw new DmRepositoryException( "Error while trying to update properties. Properties can not be updated on this " + getLifecycleState() + " document."
                                       + "  Please contact Support." );
    }

    // Same pattern as setSolutionPriority: edit check, then a direct write with no log sentence.
    document.setBoolean( "invisible_execution_flag", b );
  }

  public synchronized String[] getOperatingSystems()
    throws DfException
  {
    return DocbaseUtils.getAllRepeatingStrings( document, "operating_systems" );
  }

  public synchronized void setOperatingSystems( String[] newOperatingSystems )
    throws DmRepositoryException, DfException, ValidationException
  {
    if( !getCanEdit() )
    {
      throw new DmRepositoryException( "Error while trying to update properties. Properties can not be updated on this " + getLifecycleState() + " document."
                                       + "  Please contact Support." );
    }


    String[] currentVal = getOperatingSystems();
    if ( !StringOps.compareArray( currentVal, newOperatingSystems ) )
    {
      ((CSolutionSpecDocValidator) validator).validateOperatingSystems( session, newOperatingSystems );

      DocbaseUtils.setRepeatingString( document, "operating_systems", newOperatingSystems );

      eventLogDescription += "Operating Systems updated. ";

    }
  }

  public synchronized String[] getProductIdentities()
    throws DfException
  {
    return DocbaseUtils.getAllRepeatingStrings( document, "product_identities" );
  }

  public synchronized void setProductIdentities( String[] newProductIdentities )
    throws DmRepositoryException, DfException
  {
    if( !getCanEdit() )
    {
      throw new DmRepositoryException( "Error while trying to update properties. Properties can not be updated on this " + getLifecycleState() + " document."
                                       + "  Please contact Support." );
    }


    String[] currentVal = getProductIdentities();
    if ( !StringOps.compareArray( currentVal, newProductIdentities ) )
    {
      // Unlike the other list setters, the log sentence spells out both lists. {"A","B"} replacing
      // an empty list logs "updated from not specified to A, B".
      DocbaseUtils.setRepeatingString( document, "product_identities", newProductIdentities );

      String from = "not specified";
      String to   = "not specified";
      if ( currentVal != null && currentVal.length > 0 )
      {
        from = StringOps.stringArrayToString( currentVal, ", " );
      }
      if ( newProductIdentities != null && newProductIdentities.length > 0 )
      {
        to   = StringOps.stringArrayToString( newProductIdentities, ", " );
      }
      eventLogDescription += "Product Identities updated from " + from + " to " + to + ". ";
    }
  }


  public synchronized String getSolutionContentId()
    throws DfException
  {
    return document.getString( "solution_content_id" );
  }

  public synchronized void setSolutionContentId(String s)
    throws DmRepositoryException, DfException
  {
    if( !getCanEdit() )
    {
      throw new DmRepositoryException( "Error while trying to update properties. Properties can not be updated on this " + getLifecycleState() + " document."
                                       + "  Please contact Support." );
    }

    // Same change-only write and from/to logging as setCustomSolutionId, but without trimming the
    // new value.
    String currentVal = getSolutionContentId();
    if ( !StringOps.compareStrings( currentVal, s ) )
    {
     String from = "not specified";
     String to   = "not specified";
     if ( currentVal != null && currentVal.length() > 0 )
     {
       from = currentVal;
     }
     if ( s != null && s.length() > 0 )
      {
       to   = s;
     }

     document.setString( "solution_content_id", s );
     eventLogDescription += "Solution Content ID updated from " + from + " to " + to + ". ";
    }
  }


  public synchronized String getEventDescriptionId()
    throws DfException
  {
    return document.getString( "event_description_id" );
  }

  public synchronized void setEventDescriptionId(String s)
    throws DmRepositoryException, DfException
  {
    if( !getCanEdit() )
    {
      throw new DmRepositoryException( "Error while trying to update properties. Properties can not be updated on this " + getLifecycleState() + " document."
                                       + "  Please contact Support." );
    }

    String currentVal = getEventDescriptionId();
    // Logs and writes only on change. The write comes after the from/to strings are built, which
    // makes no difference since they use the local values.
    if ( !StringOps.compareStrings( currentVal, s ) )
    {
      String from = "not specified";
      String to   = "not specified";
      if ( currentVal != null && currentVal.length() > 0 )
     {
        from = currentVal;
      }
      if ( s != null && s.length() > 0 )
      {
        to   = s;
      }

      document.setString( "event_description_id", s );
      eventLogDescription += "Event Description ID updated from " + from + " to " + to + ". ";
    }
  }

  
  public synchronized String getSolutionTitleId()
    throws DfException
  {
    return document.getString( "solution_title_id" );
  }

  public synchronized void setSolutionTitleId(String s)
    throws DmRepositoryException, DfException
  {
    if( !getCanEdit() )
    {
      throw new DmRepositoryException( "Error while trying to update properties. Properties can not be updated on this " + getLifecycleState() + " document."
                                       + "  Please contact Support." );
    }

    String currentVal = getSolutionTitleId();
    if ( !StringOps.compareStrings( currentVal, s ) )
    {
      // Here the attribute is written before the log strings are built; the order does not matter
      // because both use local variables.
      document.setString( "solution_title_id", s );
      
      String from = "not specified";
      String to   = "not specified";
      if ( currentVal != null && currentVal.length() > 0 )
      {
        from = currentVal;
      }
      if ( s != null && s.length() > 0 )
      {
        to   = s;
      }
      eventLogDescription += "Solution Titles ID updated from " + from + " to " + to + ". "; 
    }
  }

  
  public boolean getDisplayExtraProperties() {
    // Extra properties are shown whenever the named configuration list has at least one entry.
    return GeneralValidator.getList(session, "CBaseObjectExtraPropertyNames").size() > 0;
  }

  /**
   * Fixed false, so property changes on this type need no acknowledgement requests.
   */
  boolean getRequiresAckownledgementRequestsOnPropertyChanges() {
    return false;
  }

  /**
   * Fixed false, so content changes on this type need no requests.
   */
  public boolean getRequiresRequestsOnContentChanges() {
    return false;
  }

  /**
   * Override superclass so that archiving a master instance with multiple FINAL<br>
   * instances, or unarchiving a non-master instance without a FINAL master,<br>
   * throws an appropriate exception.
   *
   * @param archivedFlag whether document is to be archived or not.
   *
   * @return true if operation is allowed.
   *
   */
   public boolean canSetArchivedFlag( boolean archivedFlag )
       throws DmRepositoryException, DfException, ValidationException
   {
     // A superclass veto returns false quietly, while the two rules below throw with a message for
     // the user.
     if ( !super.canSetArchivedFlag(archivedFlag) )
     {
       return false;
     }

     // validation
     if ( archivedFlag && getIsMasterInstance() && getHasMultipleFinalInstances() )
     {
       throw new ValidationException( "This master document has multiple FINAL instances in its Collection and can't be Archived." );
     }

     // validation
     if ( !archivedFlag && !getIsMasterInstance() && !isMasterFINAL() )
     {
       throw new ValidationException( "This non-master document can't be Unarchived as there is no FINAL master document in its Collection." );
     }

	return true;
  }




  // defines how Collection object name is built
  // ------------------------
  protected String getInstancePropertyValues()
    throws DfException, DmRepositoryException
  {
    // build-up a string based on language code and regions
    String valueString = "";

    // language code
    valueString =  getLanguageCode();

    // regions
    String[] regionsArray = getRegions();
    // Sorting makes the value independent of the order in which regions were stored. EN_US with
    // {"Worldwide","Asia"} gives "EN_US:Asia:Worldwide", assuming the join puts colons between
    // elements.
    Arrays.sort( regionsArray );
    valueString += ":" + StringOps.stringArrayToString( regionsArray, ":" );

    return valueString;
  }

  protected String getDocDisplayInfo()
    throws DfException
  {
    // This type adds no extra document display text, so null is returned.
    String displayInfo = null;

    return displayInfo;
  }

  // defines what to be displayed in Collection object after its name
  // ------------------------
  protected String getColDisplayInfo()
    throws DfException
  {
    // collectionObject is inherited and must be a CSolutionSpecDocCollection for this cast to
    // succeed; its own text is returned unchanged.
    return ((CSolutionSpecDocCollection) collectionObject).getColDisplayInfo();
  }

  // editing must be disabled on final docs
  // ------------------------
  public synchronized boolean getCanEdit()
    throws DfException, DmRepositoryException
  {
    // A FINAL document is read-only whatever the superclass allows. Every setter that calls this
    // throws on FINAL instances.
    return super.getCanEdit()
        && !getLifecycleState().equals("FINAL");
  }

  // the collection is never displayed for this document type
  // ------------------------
  public boolean getCanDisplayCollection()
    throws DfException
  {
  // Fixed false for this document type.
  return false;
  }

  public synchronized boolean getCanCreateCopy()
    throws DmRepositoryException, DfException
  {
    // Defers entirely to the superclass.
    return super.getCanCreateCopy()
        ;
  }

  public synchronized boolean getCanCheckout()
  {

     // Checkout, checkin, renditions, file import and template selection are all switched off for
     // this type through these fixed false returns.
     return false;

  }

  public synchronized boolean getCanCheckin()
  {
    return false;
  }


  public synchronized boolean getCanAddRendition()
  {
    return false;
  }
 public synchronized boolean getCanImportFile()
 {
   return false;
 }

  public synchronized boolean getCanSelectTemplate()
  {
    return false;
  }


  public synchronized boolean getCanPreview()
    throws DfException
  {
    // Defers entirely to the superclass.
    return super.getCanPreview();
  }

  public boolean getCustomSolutionIdMissing()
  {
    // These getters return the flags set by checkValidity, so they are meaningful only after that
    // method has run on this instance.
    return this.customSolutionIdMissing;
  }

  public boolean getESupportToolTypeMissing()
  {
    return this.eSupportToolTypeMissing;
  }

  public boolean getTargetServerMissing()
  {
    return this.targetServerMissing;
  }

  public boolean getEventSourceIdMissing()
  {
    return this.eventSourceIdMissing;
  }

  public boolean getEventCodesMissing()
  {
    return this.eventCodesMissing;
  }
  
  public boolean getErrorSituationCodesMissing()
  {
    return this.errorSituationCodesMissing;
  }

  public boolean getSolutionPriorityMissing()
  {
    return this.solutionPriorityMissing;
  }

  public boolean getOperatingSystemsMissing()
  {
    return this.operatingSystemsMissing;
  }


  public boolean getSolutionContentIdMissing()
  {
    return this.solutionContentIdMissing;
  }


  public boolean getEventDescriptionIdMissing()
  {
    return this.eventDescriptionIdMissing;
  }
  
  public boolean getSolutionTitleIdMissing()
  {
    return this.solutionTitleIdMissing;
  }
  
  // online editing is only allowed for the owner of a WIP document
  public boolean getCanOnlineEditContent() throws DfException {
     // Online editing requires both a WIP state and the logged-in user being the owner; any other
     // state or user gets false.
     if(("WIP".equals(getLifecycleState()) && getOwnerName().equals(session.getLoginUserName()))) {
    	return true;
    }
    return false;
  }


  public synchronized boolean getCanAddComponent() throws DfException, DmRepositoryException {
    // Adds a third condition to the online-edit rule: the document must also not be in the import
    // queue.
    return !getIsImportQueue() && getLifecycleState().equals("WIP") && getOwnerName().equals(session.getLoginUserName());
  }

  public boolean getIsTranslationApplicable() {
    // Fixed false, so translation does not apply to this type.
    return false;
  }


}
