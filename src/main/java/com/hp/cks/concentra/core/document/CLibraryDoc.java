/*
 * Models a library graphic document: a repository object whose content is an XML wrapper around an
 * image, plus graphic attributes such as resolution, size, background and orientation. The caption
 * and callouts live inside that XML, not in repository attributes. ReadContentProperties loads
 * them and records a hash of their values. The setters mark them modified, and save() commits the
 * base object before UpdateContentProperties rewrites the XML, only when the hash shows a real
 * change. Auto archive date, color and display info are read and written through the collection
 * object. checkValidity and setLanguageCodes add graphic-specific rules on top of the base
 * document's.
 */
package com.hp.cks.concentra.core.document;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.hp.cks.common.helper.PropertyHash;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.property.PropertiesLoader;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.CLibraryDocValidator;
import com.hp.cks.concentra.core.validation.GeneralValidator;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DateOps;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;
import com.hp.cks.concentra.utils.XMLBuilder;
import com.hp.cks.concentra.utils.XMLContentPropertiesManipulator;

import java.util.Arrays;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Comment;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.ProcessingInstruction;

public class CLibraryDoc extends CDocument {

     // data that must be remembered
     private String caption = null;
     /**
      * Callout texts in document order; entry i is written back to the XML as the callout element
      * with label i+1.
      */
     private String[] callouts = null;
     /**
      * Hash of caption and callouts as last read from or written to the XML content;
      * UpdateContentProperties compares against it so an unchanged save does not rewrite the
      * content.
      */
     private String xmlPropsHash = null;
     /**
      * Raised by the caption, callouts and hash setters; cleared only by UpdateContentProperties
      * after it has written the XML or found it already matching.
      */
     private boolean contentPropsModified = false;

     // variables regarding Background and Orientation
     private boolean backgroundMissing = false;
	 /**
	  * These two flags are only ever set to true here, by checkValidity for web standard graphics
	  * that can display their format, and are exposed through getBackgroundMissing and
	  * getOrientationMissing.
	  */
	 private boolean orientationMissing = false;

	 // Validation variables
     private static final int IMAGE_RESOLUTION_LOWER_BOUND = 1;
     /**
      * Minimum accepted values: checkValidity rejects a resolution, width or height below 1, so 0
      * or any negative value fails.
      */
     private static final int IMAGE_WIDTH_LOWER_BOUND = 1;
     private static final int IMAGE_HEIGHT_LOWER_BOUND = 1;


     protected String getObjectTypeConstant()
     {
          // Repository type name used when creating or loading documents of this class.
          return "c_library_doc";
     }

     protected String getCollectionObjectTypeConstant()
     {
          // Repository type name of the collection that groups instances of this document.
          return "c_library_col";
     }

     /**
      * Construct a new CLibraryDoc, with a new, blank document behind it.
      * @throws com.hp.cks.concentra.core.validation.ValidationException
      */
     protected CLibraryDoc() throws ValidationException
    {
          super();
     }

     /**
      * Construct a new CLibraryDoc, with a new, blank document behind it.
      * @param concentraSession
      * @throws com.hp.cks.concentra.core.validation.ValidationException
      */
     protected CLibraryDoc(ConcentraSession concentraSession) throws ValidationException
    {
          super(concentraSession);
     }

     /**
      * Constructs an object to represent a document already stored in the database.
      * @param concentraSession
      * @param objectId
      * @throws com.seldevia.fc.common.DfException
      * @throws com.hp.cks.concentra.utils.DmRepositoryException
      * @throws com.hp.cks.concentra.core.validation.ValidationException
      */
     protected CLibraryDoc(ConcentraSession concentraSession, String objectId)
                  throws DfException, DmRepositoryException,ValidationException
    {
          super(concentraSession, objectId);
          // Logged at level 2 once the base constructor has loaded the stored object.
          SessionLog.log("Constructing Library Doc: objectId <" + objectId + ">", 2,session,this.getClass().getName());
     }

     /**
      * Commit changes made to this document to the database for storage.
      * @throws com.hp.cks.concentra.utils.DmRepositoryException
      * @throws com.seldevia.fc.common.DfException
      */
     public void save() throws DmRepositoryException, DfException
    {
        // The base save runs first so repository attributes are committed. The XML content
        // properties follow, and that step only acts while they are modified and the lifecycle
        // state is WIP.
        super.save();
        UpdateContentProperties();
     }

     /**
      * Returns true if this document has fulfilled all requirements to be
      * "valid", false otherwise.
      * @return
      * @throws com.seldevia.fc.common.DfException
      * @throws com.hp.cks.concentra.utils.DmRepositoryException
      * @throws com.hp.cks.concentra.core.validation.ValidationException
      */
     public ValidationResult checkValidity()
                  throws DfException, DmRepositoryException,ValidationException
    {
          // Starts from the base result; every check below can only append to info and clear
          // isValid, never set it back to true.
          ValidationResult vr = super.checkValidity();
          boolean isValid = vr.isValid;
          String info = vr.info;

          //validation for full title
          if (getFullTitle() == null || getFullTitle().length() < 1)
          {
               SessionLog.log("checkValidity(): object is invalid because it doesn't have a full title",2,session,this.getClass().getName());
               // The shared "required properties" sentence is appended only by whichever check
               // first sets missingRequiredProperties, including the base class, so it appears at
               // most once.
               if(!missingRequiredProperties)
                   info += "Some required properties are missing. Please check the properties highlighted in red. ";
               missingRequiredProperties = true;
               fullTitleMissing = true;
               isValid = false;
          }

          //validation for content version
          try
          {
              // The content version is stored as text: "0" or "-2" fail here, while "abc" or null
              // make the Integer constructor throw NumberFormatException, handled below with the
              // same message.
              if ((new Integer(getContentVersion())).intValue() < 1)
              {
                  SessionLog.log("checkValidity(): object is invalid because it doesn't have a content version",1,session,this.getClass().getName());
                  info += "Content version must be a positive integer";
                  isValid = false;
              }
          }
          catch (NumberFormatException e)
          {
               SessionLog.log("checkValidity(): object is invalid because it doesn't have a content version",1,session,this.getClass().getName());
               info += "Content version must be a positive integer";
               isValid = false;
          }

          //validation for content size
          if (getContentSize() == 0)
          {
               SessionLog.log("checkValidity(): object is invalid because its content size is 0",2,session,this.getClass().getName());
               info += "Content is missing. ";
               isValid = false;
          }

         // The document type match ignores case, so "Web Standard Graphic" also takes this branch.
         if (this.getDocumentType()
                    .toLowerCase()
                    .equals("web standard graphic")) {

                // validation for Future Disclosure Level
                if (getDisclosureLevel().equals("Public")
                         || (getFutureDisclosureLevel() != null
                                   && getFutureDisclosureLevel().equals(
                                             "Public"))) {}
                else {
                     SessionLog.log("checkValidity(): object is invalid because future disclosure level is missing.",2,session,this.getClass().getName());
                     if (!missingRequiredProperties)
                          info += "Some required properties are missing. Please check the properties highlighted in red. ";

                     missingRequiredProperties = true;
                     futureDisclosureLevelMissing = true;
                     isValid = false;
                }

                // Background and orientation are required only for web standard graphics whose
                // format can be displayed.
                if (getCanDisplayFormat()) {
                     // Validation for Background
                     if (getBackground() == null || getBackground().length() < 1) {
                          SessionLog.log("checkValidity(): document is invalid because it doesn't have any background value",2,session,this.getClass().getName());
                          if (!missingRequiredProperties)
                          info += "Some required properties are missing. Please check the properties highlighted in red. ";
                          missingRequiredProperties = true;
                          backgroundMissing = true;
                          isValid = false;
                     }

                     // Validation for orientation
                     if (getOrientation() == null || getOrientation().length() < 1) {
                          SessionLog.log("checkValidity(): document is invalid because it doesn't have any orientation value",2,session,this.getClass().getName());
                          if (!missingRequiredProperties)
                          info += "Some required properties are missing. Please check the properties highlighted in red. ";
                          missingRequiredProperties = true;
                          orientationMissing = true;
                          isValid = false;
                     }
                }
          }

          // image resolution validation
          if (getDpiResolution() < IMAGE_RESOLUTION_LOWER_BOUND) {
               info += " The image resolution is invalid. ";
               SessionLog.log("checkValidity(): object is invalid because it's image resolution is invalid. resolution: " + getDpiResolution(),1,session,this.getClass().getName());
               isValid = false;
          }

          // image width validation
          if (getPixelWidth() < IMAGE_WIDTH_LOWER_BOUND) {
               info += " The image width is invalid. ";
               SessionLog.log("checkValidity(): object is invalid because it's image width is invalid. width: " + getPixelWidth(),1,session,this.getClass().getName());
               isValid = false;
          }

          // image height validation
          if (getPixelHeight() < IMAGE_HEIGHT_LOWER_BOUND) {
               info += " The image height is invalid. ";
               SessionLog.log("checkValidity(): object is invalid because it's image height is invalid. height: " + getPixelHeight(),1,session,this.getClass().getName());
               isValid = false;
          }

          SessionLog.log("valid flag = " + isValid + " for object " + getObjectName() + " (ID: " + getObjectId() + ")",1,session,this.getClass().getName());
          // The combined flag and messages are written back into the same result object the base
          // class returned.
          vr.SetResult(isValid,info);
          return vr;
     }

     /**
      * Set default values for this document.
      * @throws com.seldevia.fc.common.DfException
      * @throws com.hp.cks.concentra.utils.DmRepositoryException
      */
     protected void setDefaultValues()
                  throws DfException, DmRepositoryException
    {
        try
        {
            // Base defaults are applied first; the content version and regions set here then
            // override them.
            super.setDefaultValues();
            setContentVersion("1");
            // Candidate regions. Each is checked against the CMG, and those the validator rejects
            // are dropped. If only "Canada" were rejected, the other four would be set, in this
            // order.
            String[] regions=new String[]{"Asia Pacific and Japan","Europe/Middle East/Africa","Latin America","Canada","United States"};
            Vector regionsAsVec=StringOps.stringArrayToVector(regions);

            // checking which region is compatible with the CMG.

            for (int i=0;i<regions.length;i++){
                    try{
                      validator.validateRegion(session,regions[i],getCmgId());

                   }catch(ValidationException e){
                       // Removal is from the vector, not from the array being iterated, so the
                       // loop index stays valid.
                       regionsAsVec.remove(regions[i]);
                   }

            }
            setRegions(StringOps.vectorToStringArray(regionsAsVec));
            setDisclosureLevel("HP Confidential");
        }
        catch (Exception e)
        {
            // Any failure, including one from the base defaults, is logged and rethrown as a
            // DmRepositoryException carrying the log message.
            throw new DmRepositoryException(SessionLog.log("Failed in setDefaultValues()",-2,session,this.getClass().getName()));
        }
    }

     /**
      * Set all getSettable properties of the document to match the values from
      * the source document.
      * @param sourceId
      * @param language
      * @param cleanContent
      * @param cmgId
      * @param wfId
      * @param targetProjectId
      * @param regions
      * @param originalFileName
      * @param originalSystem
      * @param originalDocId
      * @param performerUser
      * @param userComment
      * @param requestorName
      * @param resetContentValidFlag
      * @param sourceObjectName
      * @return
      * @throws com.seldevia.fc.common.DfException
      * @throws com.hp.cks.concentra.utils.DmRepositoryException
      * @throws com.hp.cks.concentra.core.validation.ValidationException
      */
     public boolean setPropertiesToNewCopy (String sourceId,
               String language,
               boolean cleanContent,
               String cmgId,
               String wfId,
               String targetProjectId,
               String[] regions,
               String originalFileName,
               String originalSystem,
               String originalDocId,
               String performerUser,
               String userComment,
               String requestorName,
               boolean resetContentValidFlag,
               String sourceObjectName)
               throws DfException, DmRepositoryException,ValidationException
    {
          // The base class copies the source's settable properties first; the steps below adjust
          // the result for the new copy.
          super.setPropertiesToNewCopy(sourceId,
               language,
               cleanContent,
               cmgId,
               wfId,
               targetProjectId,
               regions,
               originalFileName,
               originalSystem,
               originalDocId,
               performerUser,
               userComment,
               requestorName,
               resetContentValidFlag,
               sourceObjectName);

          //starting with 1 as the version
          setContentVersion("1");

          // The keyword equal to the source object name is removed and the copy's own name is
          // appended. Keywords {"logo","imgA"} copied from "imgA" into "imgA_fr" become
          // {"logo","imgA_fr"}.
          String[] keywords = getSearchKeywords();

          keywords = StringOps.removeFromArray(keywords, sourceObjectName);
          keywords = StringOps.appendToArray(keywords, getObjectName());
          setSearchKeywords(keywords);

          // Validity is computed only after all copied properties are set, then stored. save()
          // follows, so the copy is persisted along with any XML content property update.
          setValidFlag( checkValidity().isValid );

          save();
          return true;
     }

     // class specific methods
     public synchronized Date getCrlDate() throws DfException
    {
          return document.getTime("crl_date").getDate();
     }

     public synchronized void setCrlDate(Date d)
                  throws DfException, DmRepositoryException
    {
          // The attribute is written and an event text added only when the new date differs from
          // the stored one, so setting the same date again leaves the event log description
          // unchanged.
          if (DateOps.compareDates(getCrlDate(), d, false) != 0)
          {
               // A null date clears the attribute; otherwise the date is formatted and parsed back
               // with the repository's time pattern.
               document.setTime("crl_date", (d == null) ? null : new DfTime(DFCNiceDate.format(d),"yyyy/mm/dd hh:mi:ss"));
               // Change descriptions accumulate in eventLogDescription across setters.
               eventLogDescription += "CRL Date updated. ";
          }
     }

     protected String getDocDisplayInfo()
    throws DfException
    {
        String displayInfo = null;

        return displayInfo;
    }

    protected String getColDisplayInfo() throws DfException
    {
        // The collection object must be a CLibraryDocCollection, or this cast throws
        // ClassCastException; the same holds for every shared property below.
        return ((CLibraryDocCollection)collectionObject).getColDisplayInfo();
    }

    /**
     * Builds a colon-joined fingerprint of the instance-defining properties, so two instances can
     * be compared as plain strings. Language "en", regions {"United States","Canada"}, background
     * "white", orientation "landscape", 72 dpi, 100 high, 200 wide and type "gif" with no extras
     * give "en:Canada:United States:white:landscape:72:100:200:gif".
     */
    protected String getInstancePropertyValues() throws DfException, DmRepositoryException
    {
        //here we must add the propery names and values as a String that can be compared easiliy with another String
        //from another object to see if they are the same
        //we must be careful on getting them the same order each time
        String valueString ="";

        // A multi-language document contributes its sorted language codes instead of the "MULTI"
        // marker, so equal language sets compare equal whatever their stored order.
        if (getLanguageCode().equals("MULTI")){
             String[] languagesArray = getLanguageCodes();
             java.util.Arrays.sort(languagesArray);
             valueString = StringOps.stringArrayToString(languagesArray,":");
         }
        else valueString = getLanguageCode();

         String[] regionsArray = getRegions();
         //sorting regions in alphabetical order
         java.util.Arrays.sort(regionsArray);
         valueString += ":" + StringOps.stringArrayToString(regionsArray,":");
        valueString += ":" + getBackground();
        valueString += ":" + getOrientation();
        valueString += ":" + getDpiResolution();
        valueString += ":" + getPixelHeight();
        valueString += ":" + getPixelWidth();
        valueString += ":" + getContentType();

        String[] extraPropertyArray = getDorkedUpExtraProperty();
        //sorting extra properties in alphabetical order, so that they always come in the same order
        java.util.Arrays.sort(extraPropertyArray);
        String tempExtraProperty = StringOps.stringArrayToString(extraPropertyArray,":");

        //you have to do this check if you have no extra properties
        if (!tempExtraProperty.equals("")){
            valueString += ":" + tempExtraProperty;
        }

        return valueString;
    }

   /**
    * Retrieve the value of the background missing variable.  When a document does not yet have a background value,
    * this variable will be set to true.
    * @return
    */
   public boolean getBackgroundMissing()
   {
      return backgroundMissing;
   }

   /**
    * Retrieve the value of the orientation missing variable.  When a document does not yet have an orientation value,
    * this variable will be set to true.
    * @return
    */
	public boolean getOrientationMissing()
	{
		return orientationMissing;
	}

     // only accessor & mutators for property caption
     public synchronized String getCaption()
     {
          return caption;
     }

     public synchronized void setCaption(String s)
     {
          // Only the in-memory value changes here; the XML content is rewritten at the next save.
          caption = s;
          contentPropsModified = true;
     }

     // only accessor & mutators for property callouts
     public synchronized String[] getCallouts()
     {
          return callouts;
     }

     public synchronized void setCallouts(String[] s)
     {
          callouts = s;
          contentPropsModified = true;
     }

     // only accessor & mutators for property xmlPropsHash
     public synchronized String getXMLPropsHash()
     {
          return xmlPropsHash;
     }

     public synchronized void setXMLPropsHash(String s)
     {
          xmlPropsHash = s;
          contentPropsModified = true;
     }

     public boolean getNoContentAccepted()
     {
          // Content is always required for a library document.
          return false;
     }

     /**
      * Writes a new wrapper XML file at path + wrapperName, with plain concatenation, so path must
      * end with a separator. The file holds a processing instruction, a comment and the "graphic"
      * doctype. Its root has reuse="yes", an empty label and an image element whose src is
      * graphicName.
      */
     public static void createGraphicWrapper(String path, String graphicName, String wrapperName)
                  throws Exception
    {
          XMLBuilder outXML = new XMLBuilder("dummy", path + wrapperName);
          Document xmlGraphicWrapper = outXML.XMLGetDocument();

          ProcessingInstruction myPoc = new ProcessingInstruction("dctm", "xml_app=\"c_library_doc\"");
          xmlGraphicWrapper.addContent(myPoc);

          Comment myCom = new Comment("library graphic XML wrapper generated by Concentra");
          xmlGraphicWrapper.addContent(myCom);

          DocType graphicWrapperDocType = new DocType("graphic", "c_library_doc.dtd");
          xmlGraphicWrapper.setDocType(graphicWrapperDocType);

          Element rootElement = new Element("graphic");
          outXML.XMLAddAttribute("reuse", "yes", rootElement);
          outXML.XMLAddElement("label", "", rootElement);
          Element imageElement = outXML.XMLAddElement("image", "", rootElement);
          outXML.XMLAddAttribute("src", graphicName, imageElement);
          outXML.XMLAddAttribute("component.title", "", imageElement);
          // The root element XMLBuilder created is detached and replaced by the graphic root built
          // above, so the written file has graphic as its root.
          xmlGraphicWrapper.detachRootElement();
          xmlGraphicWrapper.setRootElement(rootElement);

          outXML.XMLWrite();
     }

     /**
      * Loads caption and callouts from the stored XML content, which must have a graphic root. It
      * then hashes them so a later save without changes does not rewrite the XML. The fields are
      * assigned directly, so contentPropsModified is not raised. Any failure, including a missing
      * label element, is rethrown as a plain Exception with a prefixed message.
      */
     public void ReadContentProperties () throws Exception
    {
          try
      {
             String xmlfile = XMLContentPropertiesManipulator.GetXMLFromDocbase(session, getObjectId());
             XMLContentPropertiesManipulator xmldoc = new XMLContentPropertiesManipulator(xmlfile);
             if (!xmldoc.ConfirmXML("graphic")){
                throw new Exception("XML is not a graphic wrapper.");
             }
             else {
                caption = xmldoc.GetSingleElement("/graphic/label").getText();
                Element[] cs = xmldoc.GetMultipleElements("/graphic/callout");
                // Sized to the number of callout elements found, so content without callouts
                // yields an empty array.
                callouts = new String[cs.length];
                for (int i=0; i<cs.length; i++){
                    callouts[i] = cs[i].getText();
                }
             }
             PropertyHash hash = new PropertyHash();
             hash.AddValue(caption);
             hash.AddValues(callouts);
             xmlPropsHash = hash.CalcHash();
          }
          catch(Exception exp)
          {
             throw new Exception("Unable to read properties from XML content: " + exp.getMessage());
          }
     }

     /**
      * Runs from save() and rewrites the XML content only when the caption or callouts were
      * modified, the lifecycle state is WIP in any case, and the current user owns the document. A
      * non-owner returns early and leaves contentPropsModified set.
      */
     private void UpdateContentProperties() throws DfException
    {
          if(contentPropsModified && getLifecycleState().equalsIgnoreCase("WIP"))
          {
                // only the owner of the document updates the content properties
                if(!getOwnerName().equals(session.getLoginUserName()))
                {
                  return;
                }

                try
                {
                    PropertyHash hash = new PropertyHash();
                    hash.AddValue(caption);
                    hash.AddValues(callouts);
                    // The hash covers caption and callouts, so values set back to what was last
                    // read or written match xmlPropsHash. The XML is then left untouched and the
                    // flag cleared.
                    if (hash.CalcHash().equals(xmlPropsHash))
                    {
                        contentPropsModified = false;
                        return;
                    }
                    // update the content properties
                    String xmlfile = XMLContentPropertiesManipulator.GetXMLFromDocbase(session, getObjectId());
                    XMLContentPropertiesManipulator xmldoc = new XMLContentPropertiesManipulator(xmlfile);
                    xmldoc.GetSingleElement("/graphic/label").setText(caption);

                    Element graphic = xmldoc.GetSingleElement("/graphic");
                    // All callout elements are dropped and rebuilt from the array with labels
                    // counted from 1. {"Power","Reset"} gives callout label="1" with text Power,
                    // then callout label="2" with text Reset, appended at the end of graphic.
                    graphic.removeChildren("callout");
                    if (callouts!=null){
                        for (int i=0; i<callouts.length; i++)
                        {
                            Element clt = new Element("callout");
                            clt.setText(callouts[i]);
                            clt.setAttribute("label", Integer.toString(i+1));
                            graphic.addContent(clt);
                        }
                    }

                    // The edited XML is written to the local file first, then that file is
                    // returned to the repository under the same object id.
                    xmldoc.WriteFile();
                    XMLContentPropertiesManipulator.ReturnXMLToDocbase(session,
                                                                                        getObjectId(),
                                                                                        xmlfile);
                    // After a successful write the new hash is stored so the next save skips the
                    // rewrite. The content update date is set, and an XMLCONTUPD event is logged
                    // against this version.
                    xmlPropsHash = hash.CalcHash();
                    setContentUpdateDate(new Date());
                    EventLog.insert(session, document.getChronicleId().getId(),
                             document.getObjectId().getId(),
                             document.getObjectName(),
                             document.getVersionLabels().getImplicitVersionLabel(),
                             "XMLCONTUPD",
                             "Values stored in the XML content updated",
                             "",
                             null);
                 }
                 catch(Exception exp)
                 {
                    // On any failure the content is marked invalid and a DfException is thrown.
                    // The clearing of contentPropsModified below is skipped, so a later save
                    // retries.
                    document.setBoolean("content_valid_flag", false);
                    throw new DfException(0, "Updating the XML content properties failed: " + exp.getMessage());
                 }
            contentPropsModified = false;
          }
    }

    /**
     * True when the CMG name starts with any non-empty, trimmed entry of the comma-separated
     * WEB_STD_GRAPHIC_CMG property. With "Web Std, Graphics" a CMG named "Graphics EMEA" matches.
     * Matching stops nothing; later entries are still scanned but cannot reset the result.
     */
    public boolean getIsWebStandardGraphic()
    throws DmRepositoryException, DfException
    {
        boolean isWebStandardGraphic = false;
        String cmgName = getCmgName();
        //header cmg name
        String webStandardCmg = PropertiesLoader.getProperty("WEB_STD_GRAPHIC_CMG");

        StringTokenizer token = new StringTokenizer(webStandardCmg, ",");
        String webStdCMG = "";

        while (token.hasMoreTokens())
        {
            webStdCMG = token.nextToken().trim();
            if (webStdCMG!=null && !webStdCMG.equals(""))
            {
                 if (cmgName.startsWith(webStdCMG))
                 {
                    isWebStandardGraphic = true;
                 }
             }
         }
        return isWebStandardGraphic;
    }

    public boolean getDisplayExtraProperties()
    {
        // Extra properties are shown only when the configured list of extra property names has at
        // least one entry.
        return (GeneralValidator.getList(session,"CLibraryDocExtraPropertyNames").size() > 0); //if the extra property names list is not empty, there are some extra properties
    }

    // shared properties management: begin

    // autoArchiveDate only accessor & mutators
    public synchronized Date getAutoArchiveDate() throws DfException
    {
         // Auto archive date and color are stored on the collection, so every instance in it sees
         // the same value.
         return ((CLibraryDocCollection)collectionObject).getAutoArchiveDate();
    }

    public synchronized void setAutoArchiveDate(Date d)
                  throws DmRepositoryException, DfException
    {
         ((CLibraryDocCollection)collectionObject).setAutoArchiveDate(d);
    }

    // only accessor & mutators for property color

    public synchronized String getColor() throws DfException
    {
        return ((CLibraryDocCollection)collectionObject).getColor();
    }

    public synchronized void setColor(String s)
                  throws DmRepositoryException, ValidationException, DfException
    {
        ((CLibraryDocCollection)collectionObject).setColor(s);
    }

    public synchronized void setFullTitle(String s)
        throws DfException, DmRepositoryException
    {
        // The previous title is captured before the base setter runs, so the check below compares
        // stored values. Setting "Logo" over "Logo" records no content update, even for XML
        // content.
        String prev = getFullTitle();
        super.setFullTitle(s);
        // a changed title of an XML document counts as a content update
        if("xml".equals(getContentType())
            &&!StringOps.compareStrings(prev,getFullTitle()))
        {
            setContentUpdateDate(new Date());
            setContentUpdateUser(session.getLoginUserName());
        }
    }

    public synchronized void setDescription(String s)
        throws DfException, DmRepositoryException
    {
        // Same rule as for the title: only a real change to the description of an XML document
        // records a content update date and user.
        String prev = getDescription();
        super.setDescription(s);
        // a changed description of an XML document counts as a content update
        if("xml".equals(getContentType())
            &&!StringOps.compareStrings(prev,getDescription()))
        {
            setContentUpdateDate(new Date());
            setContentUpdateUser(session.getLoginUserName());
        }
    }

    public boolean canSetArchivedFlag(boolean archivedFlag)
                    throws DmRepositoryException, DfException,ValidationException
    {
            // Base archiving rules apply first; a refusal there returns false before any check
            // here.
            if(!super.canSetArchivedFlag(archivedFlag)) return false;

            // we are trying to Archive the document
            if(archivedFlag)
            {
                // it is a Master Document
                if (getIsMasterInstance())
                {
                    // Archiving a master that has several FINAL instances is refused with an
                    // exception rather than a false result.
                    if(getHasMultipleFinalInstances())
                        throw new ValidationException("This master document has multiple FINAL instances in its Collection and can't be Archived.");
                }
            }
            else // we are trying to unarchive  the document
            {       //Unarchiving is permitted for non-master documents under the
                    // condition that the corresponding master document is FINAL
                    // Thus, for each non-master document  we need to check if its
                    // correspoding master document is FINAL
                if(!getIsMasterInstance())
                {
                    // Unarchiving a non-master needs a FINAL master in its collection; masters
                    // skip this check.
                    if(!isMasterFINAL())
                    {
                        throw new ValidationException("This non-master document can't be Unarchived as there is no FINAL master document in its Collection.");
                    }
                }
            }

              return true;
    }

    // shared properties management: end



     boolean getRequiresAckownledgementRequestsOnPropertyChanges()
     {
          // Fixed policy for library documents: property changes need acknowledgement requests,
          // and content changes need requests.
          return true;
     }

     public boolean getRequiresRequestsOnContentChanges()
     {
          return true;
     }


    public synchronized boolean getCanUpdateLanguageVLabel()
                  throws DfException, DmRepositoryException
    {
            return true;
    }



    public synchronized void setLanguageCode(String s) throws DfException, ValidationException
    {
        // Only logs; language_code is written by setLanguageCodes, which derives it from the list.
        SessionLog.log("setLanguageCode() does nothing for a Library doc: language_code is always set through language_codes", -2,session,this.getClass().getName());
    }


    public synchronized void setLanguageCodes(String[] sa) throws DfException, ValidationException, DmRepositoryException
    {
        // More than one language is accepted only for a web standard graphic; otherwise a
        // DmRepositoryException is thrown before anything changes.
        if (!getIsWebStandardGraphic() && sa!=null && sa.length>1){
            SessionLog.log("Multiple languages are only only allowed for Web Strandard Graphic.",
                               -2,session,this.getClass().getName());
           throw new DmRepositoryException("Multiple languages are only allowed for Web Strandard Graphic.");
        }

         String[] currentLanguages = null;
         // When no language list is stored, the single language code stands in as the current list
         // for comparison and for the event text.
         if (getLanguageCodes()==null || getLanguageCodes().length==0){
             currentLanguages = new String[] {getLanguageCode()};
         }
         else currentLanguages = getLanguageCodes();


         String newLanguage = null;
         String[] newLanguages = null;
         // A one-entry list stores that code in language_code. Several entries store "MULTI"
         // there, with the full list in language_codes.
         if (sa!=null && sa.length==1){
             newLanguage = sa[0];
             newLanguages = sa;
         }
         else if (sa!=null && sa.length>1){
            newLanguage = "MULTI";
            newLanguages = sa;
         }

        // First validate
        if (!StringOps.compareArray(sa,currentLanguages))
        {

            // A multi-language list is validated as a whole against the CMG; a single code is
            // validated on its own. "MULTI" is never passed as a language.
            if (newLanguages!=null && newLanguages.length>1) ((CLibraryDocValidator)validator).validateLanguages(session,newLanguages, getCmgId());


            if (newLanguage!=null && !newLanguage.equals("MULTI")) ((CLibraryDocValidator)validator).validateLanguage(session,newLanguage, getCmgId());


            // then apply
            DocbaseUtils.setRepeatingString(document, "language_codes", newLanguages);
            document.setString("language_code",newLanguage);

            String from = "not specified";
               String to="not specified" ;
            // Builds readable lists joined with ", ", or "not specified" when the first entry is
            // empty. Going from {"en"} to {"en","fr"} gives "from <en name> to <en name>, <fr
            // name>".
            if (currentLanguages!=null && currentLanguages.length>0 && !StringOps.compareStrings("",currentLanguages[0])){
                int nb = currentLanguages.length;
                if (nb>0) from = "";
                for(int i = 0; i < nb -1; i++){
                       from += ConcentraUtils.getNiceLanguage(currentLanguages[i]) +", ";
                }
                from+= ConcentraUtils.getNiceLanguage(currentLanguages[nb-1]);
            }

            if (sa!=null && sa.length>0 && !StringOps.compareStrings("",sa[0]))   {
                int nb = sa.length ;
                if (nb>0) to = "";
                for(int i = 0; i < nb -1; i++){
                       to += ConcentraUtils.getNiceLanguage(sa[i]) +", ";
                }
                to+= ConcentraUtils.getNiceLanguage(sa[nb-1]);
            }

            // Web standard graphics get the plural wording because they may hold several
            // languages.
            if (getIsWebStandardGraphic())eventLogDescription += "Language Codes updated from " + from + " to " + to + ". ";
            else eventLogDescription += "Language Code updated from " + from + " to " + to + ". ";

       }
    }


    public boolean getIsTranslationApplicable(){
    return false;
    }

    public synchronized boolean getCanUpdateCMG()
                  throws DfException, DmRepositoryException
    {
        // A web standard graphic whose language is "MULTI" may not change CMG, because several
        // languages are only allowed under a web standard graphic CMG; otherwise the base rule
        // decides.
        if (getIsWebStandardGraphic()){
             if ("MULTI".equals(getLanguageCode())) {
                 return false;
             }
        }
        return super.getCanUpdateCMG();
    }


}
