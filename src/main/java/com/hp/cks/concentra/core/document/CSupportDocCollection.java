/*
 * Wraps one repository object of type c_support_col and exposes its attributes as typed getters
 * and setters, all reading and writing through the inherited collectionObject handle. Most setters
 * compare the new value with the stored one, write it, and append an "updated" sentence to the
 * inherited eventLogDescription text. Many setters throw DmRepositoryException when the attribute
 * does not fit the current document type, such as Support Communication, Advisory or Bulletin,
 * Product Change Notification, or a user task of "fix problem". Associated content and business
 * defined properties are kept as parallel name and value arrays and are passed to and from callers
 * as sorted "name = value" strings. checkValidity combines the superclass result with rules of its
 * own and raises the private *Missing flags, and a few lookup methods run repository queries to
 * turn stored values into object names, col_id values or r_object_id values.
 */
package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.metadataMgmt.BizDefinedProperty;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.CSupportDocValidator;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.core.validation.ValidatorCreator;
import com.hp.cks.concentra.utils.DateOps;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;

import java.text.Collator;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * This class represents a {@code c_support_col} object.
 *
 */
public class CSupportDocCollection extends CDocumentCollection
{
    /**
     * Raised by checkValidity when the content topic is null or empty and the publication code is
     * not 'Contextual content'; read through getContentTopicMissing.
     */
    private boolean contentTopicMissing = false;
    /**
     * Flags for Support Communication properties that checkValidity found missing; the flags from
     * actionStartDate onward are only checked for Advisory or Bulletin documents whose
     * action_required is true. Nothing in this class sets these flags back to false, so a flag
     * raised by one checkValidity call stays raised on this instance.
     */
    private boolean productDivisionMissing,productCategoryMissing,effectivityDateMissing,actionStartDateMissing,actionExpiryDateMissing,actionObjectiveMissing,serviceTypeMissing,partsCostMissing,laborCostMissing,travelCostMissing;
    /**
     * The numeric flags on this line are raised when the stored number is negative, not when it is
     * zero; the string-based ones are raised when the value is null or empty.
     */
    private boolean materialCostPerUnitMissing,laborRatePerHourMissing,laborHoursPaidMissing,laborMinutesPaidMissing,costPerUnitMissing,costPerIssueMissing,serviceInventoryMissing,usedPartsActionMissing,partsStrategyMissing,accountCodeMissing;
    /**
     * Raised when a PHP navigation value is present but its detail is empty; this check runs for
     * every document type except metadata dictionary, which returns early.
     */
    private boolean phpNavigationDetailMissing;

    /**
     * Raised for non Support Communication documents that list 'Global ESSO' among their document
     * type details but have no ESSO regions.
     */
    private boolean essoRegionsMissing;
    /**
     * Raised under the same 'Global ESSO' condition when the failure code is null or empty.
     */
    private boolean failureCodeMissing;
    
    /**
     * Becomes true when setColAssociatedContent receives a non-empty name array; checkValidity
     * then stops requiring product groups for non Support Communication documents. The flag lives
     * only in memory, and only setHasAssociatedContent can set it back to false.
     */
    private boolean hasAssociatedContent = false;
    
    /**
     * Repository type name that createNew and createCopy pass to session.newObject and put into
     * their log and event text; it is an instance field, so each object carries its own copy.
     */
    protected String OBJECT_TYPE = "c_support_col";

	/**
	 * Assigns neither a session nor an object id; both must be supplied before any property access
	 * can reach collectionObject.
	 */
	protected CSupportDocCollection()
	{
	}

	/**
	 * Keeps only the session; createNew can then create the repository object through it.
	 */
	protected CSupportDocCollection(ConcentraSession concentraSession)
	{
	 	session = concentraSession;
 	}

 	/**
 	 * Opens an existing object by id: objectId is assigned before getObject runs, since getObject
 	 * takes no arguments and works from the fields.
 	 */
 	protected CSupportDocCollection(ConcentraSession concentraSession, String objectId)
		throws DfException, DmRepositoryException
	{
		session = concentraSession;
		this.objectId = objectId;
        SessionLog.log("Constructing Support Collection: objectId <" + objectId + ">", 2, session, this.getClass().getName());
		getObject();
	}

	/**
	 * Creates a new c_support_col through the session, records its id, logs it and inserts a
	 * COLCREATED event, applies defaults, saves, and then calls getObject. Any DfException on the
	 * way is logged at level -2 and rethrown as DmRepositoryException whose message is the logged
	 * text.
	 */
	protected void createNew()
		throws DmRepositoryException
	{
        try
        {
            collectionObject = session.newObject(OBJECT_TYPE);
            // The id is read right after creation because the event insert and the later getObject
            // call both need objectId.
            objectId = collectionObject.getId("r_object_id").toString();
            SessionLog.log("Created new " + OBJECT_TYPE + " object. ObjectId = " + objectId, 1, session, this.getClass().getName());
            EventLog.insert(session, objectId, objectId, null, null, "COLCREATED" , "New " + OBJECT_TYPE + " object created", null, null);
            // Defaults are applied before save, so the first saved state of the object already
            // contains them.
            setDefaultValues();
            save();
            // Runs after objectId is set and the object is saved, the same order the id
            // constructor uses.
            getObject();
        }
        catch (DfException e)
        {
            // The value returned by SessionLog.log becomes the exception message, so the caller
            // sees the same text that was logged.
            throw new DmRepositoryException(SessionLog.log("Failed in createNew() - msg: " + e.getMessage(), -2, session, this.getClass().getName()));
        }
 	}

	// ----------------------- Properties -------------------------------
 	public synchronized String[] getColAssociatedContentNames() throws DfException

     {
         // Stored names of associated content; entry i pairs with entry i of
         // col_assoc_content_values, as getColAssociatedContent relies on.
         return DocbaseUtils.getAllRepeatingStrings(collectionObject, "col_assoc_content_names");
    }

    /**
     * Writes the names alone, with no change check, no validation, no log text and no update of
     * hasAssociatedContent; setColAssociatedContent is the path that keeps both arrays and the log
     * in step.
     */
    public synchronized void setColAssociatedContentNames(String[] sa) throws DfException, ValidationException

     {
         DocbaseUtils.setRepeatingString(collectionObject, "col_assoc_content_names", sa);
    }

    /**
     * Stored values of associated content, parallel to the names array.
     */
    public synchronized String[] getColAssociatedContentValues() throws DfException

     {
         return DocbaseUtils.getAllRepeatingStrings(collectionObject, "col_assoc_content_values");
    }

    /**
     * Writes the values alone; the same limits apply as for setColAssociatedContentNames.
     */
    public synchronized void setColAssociatedContentValues(String[] sa) throws DfException

     {
         DocbaseUtils.setRepeatingString(collectionObject, "col_assoc_content_values", sa);
     }

    /**
     * Method to get the colAssociatedContent as a String array
     * This will return to the user the colAssociatedContent in format (name 1 = value1)
     * compare to getColAssociatedContentNames() or getColAssociatedContentValues()
     */
    public synchronized String[] getColAssociatedContent() throws DfException

     {
        // Joins names and values index by index as "name = value". The result has one entry per
        // stored name, and values[i] is read for each, so the values array must be at least as
        // long. Example: names {a, b} and values {1, 2} give {"a = 1", "b = 2"}.
        String[] colAssociatedContent = new String[getColAssociatedContentNames().length];
        for(int i=0 ; i < getColAssociatedContentNames().length ; i++){
            colAssociatedContent[i] = getColAssociatedContentNames()[i] + " = "+getColAssociatedContentValues()[i];
        }
         return colAssociatedContent;
     }

    /**
     * Method to set the colAssociatedContent from a String array.
     * This will save to the object the colAssociatedContent in format (name 1 = value1)
     * compare to setColAssociatedContentNames() or setColAssociatedContentValues()
     */
    public synchronized void setColAssociatedContent(String[] sa) throws DfException, ValidationException, DmRepositoryException

     {
         // This entry point passes validate=false, whereas the two-array overload without a flag
         // validates by default.
         setColAssociatedContent(sa,false);
     }

    /**
     * Method to set the colAssociatedContent from a String array.
     * This will save to the object the colAssociatedContent in format (name 1 = value1)
     * compare to setColAssociatedContentNames() or setColAssociatedContentValues()
     * @param sa
     * @param validate
     * @throws DfException
     * @throws ValidationException
     * @throws DmRepositoryException
     */
    public synchronized void setColAssociatedContent(String[] sa, boolean validate) throws DfException, ValidationException, DmRepositoryException
     {
        //Sort the array
        if(sa == null){
            // Null becomes an empty list; the three-argument overload then empties the stored
            // arrays when any content is stored, and leaves hasAssociatedContent as it was.
            sa = new String[0];
        }
        // Sorting uses the default-locale Collator on the caller's array in place and happens
        // before splitting, so each name stays paired with its value while the order follows the
        // full "name = value" text. Example: {"b = 2", "a = 1"} becomes names {a, b} and values
        // {1, 2}.
        Arrays.sort(sa,Collator.getInstance());

        String[] propName  = new String[sa.length];
        String[] propValue = new String[sa.length];
            for(int i=0 ; i < sa.length ; i++){
                // Each entry must contain " = "; without it, pair has one element and reading
                // pair[1] throws ArrayIndexOutOfBoundsException. Text after a second " = " in the
                // same entry is dropped.
                String[] pair = sa[i].split(" = ");
                propName[i] = pair[0];
                propValue[i]= pair[1];
            }
        //Call to other method
        setColAssociatedContent(propName, propValue, validate);
     }

    /**
     * This method is used to set colAssociatedContent Names and Values in the same operation
     *
     * @param propName
     * @param propValue
     * @throws DfException
     * @throws ValidationException
     * @throws DmRepositoryException
     */
    public synchronized void setColAssociatedContent(String[] propName, String[] propValue) throws DfException, ValidationException, DmRepositoryException
    {
        // Calls the main overload with validate=true, so changed pairs are checked by the
        // c_support_doc validator before they are written.
        setColAssociatedContent(propName,propValue,true);
    }

    /**
     * Stores names and values as two parallel repeating attributes. If both arrays are null, both
     * attributes are cleared. If exactly one is null, or the lengths differ, a ValidationException
     * is thrown. If the arrays equal the stored ones, validation and logging are skipped.
     * hasAssociatedContent is raised whenever the incoming name array is non-empty, whether it
     * changed or not.
     */
    public synchronized void setColAssociatedContent(String[] propName, String[] propValue,boolean validate) throws DfException, ValidationException, DmRepositoryException {
         //Validate Values
        //Params
        if(propName==null ^ propValue==null){
            // The exclusive-or is true when exactly one array is null; the log call passes a null
            // session here, unlike most other log calls in this class.
            throw new ValidationException(SessionLog.log("Collection Associated Content Names or values are null.", -2, null, this.getClass().getName()));
        }
        //Properties
        if(propName == null){
             // With both arrays null, the attributes are emptied without validation, without log
             // text and without touching hasAssociatedContent.
             DocbaseUtils.setRepeatingString(collectionObject, "col_assoc_content_names", new String[0]);
             DocbaseUtils.setRepeatingString(collectionObject, "col_assoc_content_values",new String[0]);
         }
        else if(propName.length != propValue.length){
            // The length check comes after the null branch, so it only applies when both arrays
            // are present.
            throw new ValidationException(SessionLog.log("Collection Associated Content Names and Values are of different size.", -2, null, this.getClass().getName()));
        }
        else if(!StringOps.compareArray(propName,getColAssociatedContentNames()) || !StringOps.compareArray(propValue, getColAssociatedContentValues())){
            //Validate only when there is changes
            if(validate){
                // The validator is built for type c_support_doc and checks the pairs against the
                // session before anything is written, so a ValidationException leaves both
                // attributes as they were.
                CSupportDocValidator validator = (CSupportDocValidator)ValidatorCreator.constructNewValidator("c_support_doc");
                validator.validateColAssociatedContent(session, propName, propValue);
            }
            //Get old values to compare changes and log
            String[] currentVal = getColAssociatedContent();
            String from = "not specified";
            if (currentVal != null && currentVal.length > 0) from = StringOps.stringArrayToString(currentVal, ",");
            //Actual set
            DocbaseUtils.setRepeatingString(collectionObject, "col_assoc_content_names", propName);
            DocbaseUtils.setRepeatingString(collectionObject, "col_assoc_content_values",propValue);
            //New sorted values
            String[] sa= new String[propName.length];
            // The "to" text is rebuilt from the incoming arrays in the order given, without
            // re-sorting.
            for(int i=0 ; i < propName.length ; i++){
                sa[i] = propName[i] + " = " + propValue[i];
            }
            //Log changes
            String to = "not specified";
            if (sa != null && sa.length > 0) to = StringOps.stringArrayToString(sa, ", ");
            // An empty but non-null name array clears the content here without raising the flag.
            if(propName.length > 0){
                setHasAssociatedContent(true);
            }

            // Appended to the shared eventLogDescription, which collects sentences from every
            // setter in this class.
            eventLogDescription += "Collection Associated Content updated from " +  from + " to " + to + ". ";
        }
        else if(propName.length > 0){
            setHasAssociatedContent(true);
        }
    }

    public synchronized boolean getHasAssociatedContent()
    {
        return hasAssociatedContent;
    }

    /**
     * The only way to lower the flag; setColAssociatedContent only ever raises it.
     */
    public synchronized void setHasAssociatedContent(boolean b)
    {
        hasAssociatedContent = b;
    }

    /**
     * Method to get the master object name for each associated content
     * @return String[] master object name
     */
    public synchronized String[] getColAssociatedContentMasterObjects(){
        // Resolves the stored pairs; a DfException while reading them prints a stack trace and
        // returns an empty array instead of propagating.
        try {
            return getColAssociatedContentMasterObjects(getColAssociatedContentNames(), getColAssociatedContentValues());
        } catch (DfException e) {
            e.printStackTrace();
            return new String[0];
        }
    }

    /**
     * Splits "name = value" entries the same way as setColAssociatedContent, but without sorting
     * first; the three-argument overload sorts its result. Every entry must contain " = ".
     */
    public synchronized String[] getColAssociatedContentMasterObjects(String[] sa)
    {
        if(sa == null){
            sa = new String[0];
         }
        String[] propNames  = new String[sa.length];
        String[] propValue = new String[sa.length];
        for(int i=0 ; i < sa.length ; i++){
            String[] pair = sa[i].split(" = ");
            propNames[i] = pair[0];
            propValue[i]= pair[1];
        }
        return getColAssociatedContentMasterObjects(propNames, propValue);
    }

    /**
     * Treats each value as the r_object_id of a c_support_col, queries the object_name of the
     * c_support_doc whose i_chronicle_id equals that collection's col_master_id, and returns "name
     * = objectName" entries sorted by Collator. A value with no non-empty match becomes "name =
     * ERROR - value". Any query exception abandons the loop and returns an empty array. Both array
     * arguments are overwritten in place.
     */
    public synchronized String[] getColAssociatedContentMasterObjects(String[] propNames,String[] propValue){
        // Null arrays become empty arrays. The loop runs over propNames, so propValue must be at
        // least as long.
        if(propNames == null){
            propNames = new String[0];
        }
        if(propValue == null){
            propValue = new String[0];
        }
        //Execute DQL to get master object
        IDfCollection results = null;
        String resultHolder = null;
        for(int i=0;i<propNames.length;i++){
            boolean valid = false;
            try{
                //Get master object name
                String dql = "select doc.object_name from c_support_doc doc, c_support_col col where col.r_object_id='"+propValue[i].replace("'", "''")+"'and doc.i_chronicle_id = col.col_master_id" ;
                results = DocbaseUtils.executeQuery(session, dql, 3, "Dql to get the object_name of the master object of the collection. (" + this.getClass().getName() + ")");
                //Replace the value with the result
                while (results.next()){
                    resultHolder = results.getString("object_name");
                    if ((resultHolder != null) && (!resultHolder.equals("")))
                    {
                        propValue[i]    =   resultHolder;
                        valid           =    true;
                        break;
                    }
                }
                //Handle case if doesnt exist
                if (!valid)
                {
                    // Example: a value id with no matching master document becomes "ERROR - id",
                    // which keeps the original value visible to the caller.
                    propValue[i] = "ERROR - " + propValue[i];
                }
                // Closed here on success; the finally block then calls
                // DocbaseUtils.closeCollection, which also covers the paths where an exception was
                // thrown.
                results.close();

            }
            catch (DmRepositoryException e)
            {
                e.printStackTrace();
                return new String[0];
            }
            catch (DfException e)
            {
                e.printStackTrace();
                return new String[0];
            }
            finally{
                DocbaseUtils.closeCollection(results);
            }
            // Name and resolved value are joined after each query, so the sort below orders by the
            // full "name = value" text rather than by name alone.
            propNames[i] = propNames[i] + " = " +propValue[i]; //Update name
        }
        //Sort name (Array)
        Arrays.sort(propNames,Collator.getInstance());
        return propNames;
    }

    public synchronized String[] getColAssociatedContentColIDs(){
        try {
            // Reads both stored arrays and resolves them; on DfException the trace is printed and
            // an empty array is returned.
            return getColAssociatedContentColIDs(getColAssociatedContentNames(), getColAssociatedContentValues());
        } catch (DfException e) {
            e.printStackTrace();
            return new String[0];
        }
    }

    /**
     * Splits the caller's "name = value" entries and delegates; each entry must contain " = ".
     */
    public synchronized String[] getColAssociatedContentColIDs(String[] sa)
    {
        if(sa == null){
            sa = new String[0];
        }
        String[] propNames  = new String[sa.length];
        String[] propValue = new String[sa.length];
        for(int i=0 ; i < sa.length ; i++){
            String[] pair = sa[i].split(" = ");
            propNames[i] = pair[0];
            propValue[i]= pair[1];
        }
        return getColAssociatedContentColIDs(propNames, propValue);
    }

    /**
     * Resolves each value as an object_name of c_support_doc and replaces it with the first
     * non-empty col_id found. Unmatched values become "ERROR - value". Returns "name = col_id"
     * entries sorted by Collator, or an empty array on any query exception. Both array arguments
     * are overwritten in place.
     */
    public synchronized String[] getColAssociatedContentColIDs(String[] propNames,String[] propValue){
        if(propNames == null){
            propNames = new String[0];
        }
        if(propValue == null){
            propValue = new String[0];
        }
        //Execute DQL to get the col_id
        IDfCollection results = null;
        String resultHolder = null;
        for(int i=0;i<propNames.length;i++){
            boolean valid = false;
            try{
                //Get col_id
                String dql = "select col_id from c_support_doc where object_name='" + propValue[i].replace("'", "''") + "'" ;
                results = DocbaseUtils.executeQuery(session, dql, 3, "Dql to get the col_id from the Collection Associated Content. (" + this.getClass().getName() + ")");
                //Replace the value with the result
                while (results.next()){
                    resultHolder = results.getString("col_id");
                    if ((resultHolder != null) && (!resultHolder.equals("")))
                    {
                        propValue[i]    =   resultHolder;
                        valid           =    true;
                        break;
                    }
                }
                //Handle case if doesnt exist
                if (!valid)
                {
                    propValue[i] = "ERROR - " + propValue[i];
                }
                // Closed on success; closeCollection in the finally block handles the exception
                // paths.
                results.close();
            }
            catch (DmRepositoryException e)
            {
                e.printStackTrace();
                return new String[0];
            }
            catch (DfException e)
            {
                e.printStackTrace();
                return new String[0];
            }
            finally{
                DocbaseUtils.closeCollection(results);
            }
            propNames[i] = propNames[i] + " = " +propValue[i]; //Update name
        }
        //Sort name (Array)
        Arrays.sort(propNames,Collator.getInstance());
        return propNames;
    }

    /**
     * Returns only resolved values, not pairs: each value part is looked up as a c_support_doc
     * object_name and replaced by its r_object_id, in input order and unsorted. Unmatched entries
     * become the bare string "ERROR", without the original value. Any query exception returns an
     * empty array.
     */
    public synchronized String[] getColAssociatedContentObjectIDs(String[] sa)
    {
        if(sa == null){
            sa = new String[0];
        }
        String[] propValue = new String[sa.length];
        for(int i=0 ; i < sa.length ; i++){
            String[] pair = sa[i].split(" = ");
            // Only the value part is kept, because the result carries no names.
            propValue[i]= pair[1];
        }
        //Execute DQL to get the object id
        IDfCollection results = null;
        String resultHolder = null;
        for(int i=0;i<propValue.length;i++){
            boolean valid = false;
            try{
                //Get object id
                String dql = "select r_object_id from c_support_doc where object_name='" + propValue[i].replace("'", "''") + "'" ;
                results = DocbaseUtils.executeQuery(session, dql, 3, "Dql to get the r_object_id from the Collection Associated Content. (" + this.getClass().getName() + ")");
                //Replace the value with the result
                while (results.next()){
                    resultHolder = results.getString("r_object_id");
                    if ((resultHolder != null) && (!resultHolder.equals("")))
                    {
                        propValue[i]    =   resultHolder;
                        valid           =    true;
                        break;
                    }
                }
                //Handle case if doesnt exist
                if (!valid)
                {
                    // Unlike the two pair-returning lookups, the original value is not kept after
                    // the ERROR marker.
                    propValue[i] = "ERROR";
                }
                results.close();
            }
            catch (DmRepositoryException e)
            {
                e.printStackTrace();
                return new String[0];
            }
            catch (DfException e)
            {
                e.printStackTrace();
                return new String[0];
            }
            finally{
                DocbaseUtils.closeCollection(results);
            }
        }
        return propValue;
    }

     protected synchronized String getUserTask() throws DfException
    {
        // setSymptom and setSymptomDetails read this value to decide whether a symptom may be set.
        return collectionObject.getString("user_task");
    }

     /**
      * Writes only when the text differs according to StringOps.compareStrings, and logs old and
      * new text, with null or empty shown as 'not specified'. Example: changing null to 'fix
      * problem' appends "User Task updated from not specified to fix problem. ".
      */
     protected synchronized void setUserTask(String s) throws DfException
    {
    	String currentVal = getUserTask();
		if (!StringOps.compareStrings(currentVal, s))
        {
			String from = "not specified";
			if (currentVal != null && currentVal.length() > 0) from = currentVal;
			String to = "not specified";
			if (s != null && s.length() > 0) to = s;
            collectionObject.setString("user_task", s);
            eventLogDescription += "User Task updated from " +  from + " to " + to + ". ";
        }
    }

    protected synchronized String[] getUserTaskDetails() throws DfException
    {
        return DocbaseUtils.getAllRepeatingStrings(collectionObject, "user_task_details");
    }

    /**
     * Repeating-value version of the same pattern: compare, write only on change, then log both
     * arrays joined with commas.
     */
    protected synchronized void setUserTaskDetails(String[] sa) throws DfException
    {
        String[] currentVal = getUserTaskDetails();
		if (!StringOps.compareArray(currentVal, sa))
        {
			String from = "not specified";
			if (currentVal != null && currentVal.length > 0) from = StringOps.stringArrayToString(currentVal, ",");
			String to = "not specified";
			if (sa != null && sa.length > 0) to = StringOps.stringArrayToString(sa, ",");
            DocbaseUtils.setRepeatingString(collectionObject, "user_task_details", sa);
            eventLogDescription += "User Task Details updated from " +  from + " to " + to + ". ";
        }
    }

    protected synchronized String getContentTopic() throws DfException
    {
        return collectionObject.getString("content_topic");
    }

    /**
     * Compare-first like setUserTask. A null or empty content topic makes checkValidity fail
     * unless the publication code is 'Contextual content'.
     */
    protected synchronized void setContentTopic(String s) throws DfException
    {
    	String currentVal = getContentTopic();
		if (!StringOps.compareStrings(currentVal, s))
        {
			String from = "not specified";
			if (currentVal != null && currentVal.length() > 0) from = currentVal;
			String to = "not specified";
			if (s != null && s.length() > 0) to = s;
            collectionObject.setString("content_topic", s);
            eventLogDescription += "Content Topic updated from " +  from + " to " + to + ". ";
        }
    }

    protected synchronized String[] getContentTopicDetails() throws DfException
    {
        return DocbaseUtils.getAllRepeatingStrings(collectionObject, "content_topic_details");
    }

    /**
     * The write comes before the comparison, so the attribute is written even when unchanged; only
     * the log sentence depends on the difference.
     */
    protected synchronized void setContentTopicDetails(String[] sa) throws DfException
    {
        String[] currentVal = getContentTopicDetails();
        DocbaseUtils.setRepeatingString(collectionObject, "content_topic_details", sa);
		if (!StringOps.compareArray(currentVal, sa))
        {
			String from = "not specified";
			if (currentVal != null && currentVal.length > 0) from = StringOps.stringArrayToString(currentVal, ",");
			String to = "not specified";
			if (sa != null && sa.length > 0) to = StringOps.stringArrayToString(sa, ",");
            eventLogDescription += "Content Topic Details updated from " +  from + " to " + to + ". ";
        }
    }

     protected synchronized String[] getMdoParentIds() throws DfException
     {
        return DocbaseUtils.getAllRepeatingStrings(collectionObject, "mdo_parent_ids");
    }

     /**
      * Compare-first: the attribute is written and logged only when StringOps.compareArray reports
      * a difference.
      */
     protected synchronized void setMdoParentIds(String[] sa) throws DfException
     {
        String[] currentVal = getMdoParentIds();
         if (!StringOps.compareArray(currentVal, sa))
        {
             DocbaseUtils.setRepeatingString(collectionObject, "mdo_parent_ids", sa);
            String from = "not specified";
            if (currentVal != null && currentVal.length > 0) from = StringOps.stringArrayToString(currentVal, ",");
            String to = "not specified";
            if (sa != null && sa.length > 0) to = StringOps.stringArrayToString(sa, ",");
            eventLogDescription += "Mdo Parent Id updated from " +  from + " to " + to + ". ";
        }
     }

     protected synchronized String getSoftwareTopic() throws DfException
     {
         return collectionObject.getString("software_topic");
    }

     /**
      * Always writes the value; the log sentence is added only when it differs from the previous
      * text.
      */
     protected synchronized void setSoftwareTopic(String s) throws DfException
     {
        String currentVal = getSoftwareTopic();
        collectionObject.setString("software_topic", s);
		if (!StringOps.compareStrings(currentVal, s))
        {
			String from = "not specified";
			if (currentVal != null && currentVal.length() > 0) from = currentVal;
			String to = "not specified";
			if (s != null && s.length() > 0) to = s;
            eventLogDescription += "Software Topic updated from " +  from + " to " + to + ". ";
        }
    }

    protected synchronized String getMainComponent() throws DfException
    {
        return collectionObject.getString("main_component");
    }

    /**
     * Same write-then-compare pattern as setSoftwareTopic: the value is always written and a
     * sentence is logged only on change.
     */
    protected synchronized void setMainComponent(String s) throws DfException
    {
        String currentVal = getMainComponent();
        collectionObject.setString("main_component", s);
		if (!StringOps.compareStrings(currentVal, s))
        {
			String from = "not specified";
			if (currentVal != null && currentVal.length() > 0) from = currentVal;
			String to = "not specified";
			if (s != null && s.length() > 0) to = s;
            eventLogDescription += "Main Component updated from " +  from + " to " + to + ". ";
        }
    }

    protected synchronized String[] getMainComponentDetails() throws DfException
    {
        return DocbaseUtils.getAllRepeatingStrings(collectionObject, "main_component_details");
    }

    /**
     * Writes the details array unconditionally, then logs old and new arrays joined with commas if
     * they differ.
     */
    protected synchronized void setMainComponentDetails(String[] sa) throws DfException
    {
        String[] currentVal = getMainComponentDetails();
        DocbaseUtils.setRepeatingString(collectionObject, "main_component_details", sa);
		if (!StringOps.compareArray(currentVal, sa))
        {
			String from = "not specified";
			if (currentVal != null && currentVal.length > 0) from = StringOps.stringArrayToString(currentVal, ",");
			String to = "not specified";
			if (sa != null && sa.length > 0) to = StringOps.stringArrayToString(sa, ",");
            eventLogDescription += "Main Component Details updated from " +  from + " to " + to + ". ";
        }
    }

    protected synchronized String getMinorComponent1() throws DfException
    {
        return collectionObject.getString("minor_component1");
    }

    /**
     * Write-then-compare; the old value is read first so that the log can show it.
     */
    protected synchronized void setMinorComponent1(String s) throws DfException
    {
        String currentVal = getMinorComponent1();
        collectionObject.setString("minor_component1", s);
		if (!StringOps.compareStrings(currentVal, s))
        {
			String from = "not specified";
			if (currentVal != null && currentVal.length() > 0) from = currentVal;
			String to = "not specified";
			if (s != null && s.length() > 0) to = s;
            eventLogDescription += "Minor component1 updated from " +  from + " to " + to + ". ";
        }
    }

    protected synchronized String[] getMinorComponent1Details() throws DfException
    {
        return DocbaseUtils.getAllRepeatingStrings(collectionObject, "minor_component1_details");
    }

    /**
     * Unconditional write followed by a change-only log entry, as for the other detail arrays.
     */
    protected synchronized void setMinorComponent1Details(String[] sa) throws DfException
    {
        String[] currentVal = getMinorComponent1Details();
        DocbaseUtils.setRepeatingString(collectionObject, "minor_component1_details", sa);
		if (!StringOps.compareArray(currentVal, sa))
        {
			String from = "not specified";
			if (currentVal != null && currentVal.length > 0) from = StringOps.stringArrayToString(currentVal, ",");
			String to = "not specified";
			if (sa != null && sa.length > 0) to = StringOps.stringArrayToString(sa, ",");
            eventLogDescription += "Minor component1 Details updated from " +  from + " to " + to + ". ";
        }
    }

    protected synchronized String getMinorComponent2() throws DfException
    {
        return collectionObject.getString("minor_component2");
    }

    /**
     * Same pattern as setMinorComponent1, against minor_component2.
     */
    protected synchronized void setMinorComponent2(String s) throws DfException
    {
        String currentVal = getMinorComponent2();
        collectionObject.setString("minor_component2", s);
		if (!StringOps.compareStrings(currentVal, s))
        {
			String from = "not specified";
			if (currentVal != null && currentVal.length() > 0) from = currentVal;
			String to = "not specified";
			if (s != null && s.length() > 0) to = s;
            eventLogDescription += "Minor component2 updated from " +  from + " to " + to + ". ";
        }
    }

    protected synchronized String[] getMinorComponent2Details() throws DfException
    {
        return DocbaseUtils.getAllRepeatingStrings(collectionObject, "minor_component2_details");
    }

    /**
     * Unconditional write of the details array; the log entry appears only on change.
     */
    protected synchronized void setMinorComponent2Details(String[] sa) throws DfException
    {
        String[] currentVal = getMinorComponent2Details();
        DocbaseUtils.setRepeatingString(collectionObject, "minor_component2_details", sa);
		if (!StringOps.compareArray(currentVal, sa))
        {
			String from = "not specified";
			if (currentVal != null && currentVal.length > 0) from = StringOps.stringArrayToString(currentVal, ",");
			String to = "not specified";
			if (sa != null && sa.length > 0) to = StringOps.stringArrayToString(sa, ",");
            eventLogDescription += "Minor component2 details updated from " +  from + " to " + to + ". ";
        }
    }

    protected synchronized String getProductFunction() throws DfException
    {
        return collectionObject.getString("product_function");
    }

    /**
     * Always writes product_function; logs a sentence when the text changed.
     */
    protected synchronized void setProductFunction(String s) throws DfException
    {
        String currentVal = getProductFunction();
        collectionObject.setString("product_function", s);
		if (!StringOps.compareStrings(currentVal, s))
        {
			String from = "not specified";
			if (currentVal != null && currentVal.length() > 0) from = currentVal;
			String to = "not specified";
			if (s != null && s.length() > 0) to = s;
            eventLogDescription += "Product Function updated from " +  from + " to " + to + ". ";
        }
    }

    protected synchronized String[] getProductFunctionDetails() throws DfException
    {
        return DocbaseUtils.getAllRepeatingStrings(collectionObject, "product_function_details");
    }

    /**
     * Unconditional write, change-only log, comma-joined arrays in the message.
     */
    protected synchronized void setProductFunctionDetails(String[] sa) throws DfException
    {
        String[] currentVal = getProductFunctionDetails();
        DocbaseUtils.setRepeatingString(collectionObject, "product_function_details", sa);
		if (!StringOps.compareArray(currentVal, sa))
        {
			String from = "not specified";
			if (currentVal != null && currentVal.length > 0) from = StringOps.stringArrayToString(currentVal, ",");
			String to = "not specified";
			if (sa != null && sa.length > 0) to = StringOps.stringArrayToString(sa, ",");
            eventLogDescription += "Product Function Details updated from " +  from + " to " + to + ". ";
        }
    }

    protected synchronized String getSymptom() throws DfException
    {
        return collectionObject.getString("symptom");
    }

    /**
     * A non-empty symptom is refused unless the stored user task equals 'fix problem', so
     * setUserTask must run first. Null or empty is always accepted, which lets callers clear the
     * symptom under any user task. The refusal happens before anything is written.
     */
    protected synchronized void setSymptom(String s) throws DfException, DmRepositoryException
    {

    	if (s != null && s.length() > 0 && !StringOps.compareStrings(getUserTask(), "fix problem"))
		{
			SessionLog.log("Error when trying to set property <Symptom>: this property cannot be set as user task is not 'fix problem'", -2, session, this.getClass().getName());
			throw new DmRepositoryException("Symptom only applies if User Task is 'fix problem'");
		}

        String currentVal = getSymptom();
        collectionObject.setString("symptom", s);
		if (!StringOps.compareStrings(currentVal, s))
        {
			String from = "not specified";
			if (currentVal != null && currentVal.length() > 0) from = currentVal;
			String to = "not specified";
			if (s != null && s.length() > 0) to = s;
            eventLogDescription += "Symptom updated from " +  from + " to " + to + ". ";
        }
    }

    protected synchronized String[] getSymptomDetails() throws DfException
    {
        return DocbaseUtils.getAllRepeatingStrings(collectionObject, "symptom_details");
    }

    /**
     * Same user-task rule as setSymptom for the repeating details. The write happens only when the
     * arrays differ, and a refusal is logged and thrown before any write.
     */
    protected synchronized void setSymptomDetails(String[] sa) throws DfException, DmRepositoryException
    {
        if (sa != null && sa.length > 0 && !StringOps.compareStrings(getUserTask(), "fix problem"))
		{
			SessionLog.log("Error when trying to set property <Symptom Details>: this property cannot be set as user task is not 'fix problem'.", -2, session, this.getClass().getName());
			throw new DmRepositoryException("Symptom Details only apply if User Task is 'fix problem'.");
		}

        String[] currentVal = getSymptomDetails();
		if (!StringOps.compareArray(currentVal, sa))
        {
	        DocbaseUtils.setRepeatingString(collectionObject, "symptom_details", sa);
			String from = "not specified";
			if (currentVal != null && currentVal.length > 0) from = StringOps.stringArrayToString(currentVal, ",");
			String to = "not specified";
			if (sa != null && sa.length > 0) to = StringOps.stringArrayToString(sa, ",");
            eventLogDescription += "Symptom Details updated from " +  from + " to " + to + ". ";
        }
    }

    protected synchronized String[] getFaqProductGroups() throws DfException

     {
         return DocbaseUtils.getAllRepeatingStrings(collectionObject, "faq_product_groups");
    }

    /*
    * Set the FAQ products
    * */

    protected synchronized void setFaqProductGroups(String[] sa) throws DfException, DmRepositoryException
    {
        // The unchanged check comes before the document type check, so passing the stored groups
        // again never throws, even on a Support Communication document; any real change on such a
        // document throws.
        if (StringOps.compareArray(getFaqProductGroups(), sa)) return;
        if (this.getIsSupportCommunication())
        {
            SessionLog.log("FAQ products only apply to non Support Communication document.", -2, session, this.getClass().getName());
            throw new DmRepositoryException("FAQ products only apply to non Support Communication document.");
        }

        DocbaseUtils.setRepeatingString(collectionObject, "faq_product_groups", sa);
        // The log sentence says only that the groups changed, without listing them.
        eventLogDescription += "FAQ Product Groups updated. ";
    }

    /* The Environment properties reflect the Environment related properties. It will store the environment values.  */
    protected synchronized String[] getEnvironments() throws DfException
    {
        return DocbaseUtils.getAllRepeatingStrings(collectionObject, "environments");
    }

    /**
     * Compare-first: environments are written and logged only when they differ from the stored
     * array; no document type restriction applies.
     */
    protected synchronized void setEnvironments(String[] sa) throws DfException
    {
        String[] currentVal = getEnvironments();
        if (!StringOps.compareArray(currentVal, sa))
        {
            DocbaseUtils.setRepeatingString(collectionObject, "environments", sa);
            String from = "not specified";
            if (currentVal != null && currentVal.length > 0) from = StringOps.stringArrayToString(currentVal, ",");
            String to = "not specified";
            if (sa != null && sa.length > 0) to = StringOps.stringArrayToString(sa, ",");
            eventLogDescription += "Environments  updated from " + from + " to " + to + ". ";
        }
    }

    /* The Environment Details property reflect the Environment Details related properties.  It will store the environment details values.  */
    protected synchronized String[] getEnvironmentDetails() throws DfException
    {
        return DocbaseUtils.getAllRepeatingStrings(collectionObject, "environment_details");
    }

    /**
     * Same compare-first pattern for environment_details.
     */
    protected synchronized void setEnvironmentDetails(String[] sa) throws DfException
    {
        String[] currentVal = getEnvironmentDetails();
        if (!StringOps.compareArray(currentVal, sa))
        {
            DocbaseUtils.setRepeatingString(collectionObject, "environment_details", sa);
            String from = "not specified";
            if (currentVal != null && currentVal.length > 0) from = StringOps.stringArrayToString(currentVal, ",");
            String to = "not specified";
            if (sa != null && sa.length > 0) to = StringOps.stringArrayToString(sa, ",");
            eventLogDescription += "Environments Details updated from " + from + " to " + to + ". ";
        }
    }

    /**
     * Passes a parenthesized subquery that selects the stored faq_product_groups of this object id
     * to the inherited getPmasterOIDsAsNames, which performs the lookup.
     */
    protected String[] getFaqProductNames() throws DfException, DmRepositoryException
    {
            return getPmasterOIDsAsNames("(select faq_product_groups from c_support_col where r_object_id = '"+ getObjectId() +"')  ");
    }

    /**
     * Same subquery as getFaqProductNames, handed to the Vector-returning variant.
     */
    protected Vector getFaqProductNamesInVector() throws DfException, DmRepositoryException
    {
        return getPmasterOIDsAsNamesInVector("(select faq_product_groups from c_support_col where r_object_id = '"+ getObjectId() +"')  ");
    }

    /**
     * Returns true when any FAQ product group of this object has update_flag 'D' in
     * dm_dbo.c_product_group_names. The subquery reads the groups stored under this object id, and
     * each returned group_id is also checked against getFaqProductGroups(), so a group counts only
     * if it appears in both. Any exception, DfException included, is logged and rethrown as
     * DmRepositoryException.
     */
    protected boolean getHasDeletedFaqProduct() throws DfException, DmRepositoryException
    {
        boolean hasDeletedProducts = false;
        IDfCollection results = null;
        // With no groups nothing can be flagged, so no query is run and false is returned.
        if (getFaqProductGroups() == null || getFaqProductGroups().length == 0) return false;
        try
        {
            String dql = "select group_id  from dm_dbo.c_product_group_names where update_flag ='D' and group_id in (select faq_product_groups from c_support_col where r_object_id = '"+ getObjectId() +"')  ";
            results = DocbaseUtils.executeQuery(session, dql, 3, "Dql to check if the doc has deleted FAQ products. (" + this.getClass().getName() + ")");
            while (results.next())
            {
                // The first match is enough, so the loop stops as soon as one deleted group is
                // found.
                if (StringOps.inArray(getFaqProductGroups(), results.getString("group_id")))
                {
                    hasDeletedProducts = true;
                    break;
                }
            }
            results.close();
            return hasDeletedProducts;
        }
        catch (Exception e)
        {
            throw new DmRepositoryException(SessionLog.log("Failed to check if the doc due to error: " + e.getMessage(), -2, session, this.getClass().getName()));
        }
        finally
        {
            // Runs on every path, including the early return inside the try, after the explicit
            // close on success.
            DocbaseUtils.closeCollection(results);
        }
    }

    protected String[] getSoftwareGroupNames() throws DfException, DmRepositoryException
    {
         // Same subquery pattern over software_groups, resolved by the inherited
         // getPmasterOIDsAsNames.
         return getPmasterOIDsAsNames("(select software_groups from c_support_col where r_object_id = '"+ getObjectId() +"')  ");
    }


    protected Vector getSoftwareGroupsInVector() throws DfException, DmRepositoryException
    {
         return getPmasterOIDsAsNamesInVector("(select software_groups from c_support_col where r_object_id = '"+ getObjectId() +"')  ");
    }

    protected String[] getOperatingSystemGroupNames() throws DfException, DmRepositoryException
    {
         // Same subquery pattern over operating_system_groups.
         return getPmasterOIDsAsNames("(select operating_system_groups from c_support_col where r_object_id = '"+ getObjectId() +"')  ");
    }

    protected Vector getOperatingSystemGroupsInVector() throws DfException, DmRepositoryException
    {
         return getPmasterOIDsAsNamesInVector("(select operating_system_groups from c_support_col where r_object_id = '"+ getObjectId() +"')  ");
    }

 	/**
 	 * Starts from the superclass result and adds this type's rules. Metadata dictionary documents
 	 * are judged only on having exactly one document type detail. Other documents need a content
 	 * topic unless published as 'Contextual content', and eSupport documents need exactly one
 	 * detail. Non Support Communication documents need products or associated content, plus ESSO
 	 * regions and a failure code when 'Global ESSO' is a detail. Support Communication documents
 	 * need a detail, a division, a category and the date and action data that apply to their type.
 	 * Each failure logs, sets a *Missing flag, and adds the shared 'required properties' sentence
 	 * to info once.
 	 */
 	protected CDocumentCollection.ValidationResult checkValidity()
		throws DfException, DmRepositoryException
 	{
 		CDocumentCollection.ValidationResult validationResult = super.checkValidity();
 		boolean isValid = validationResult.isValid;
 		String info = validationResult.info;

        // This branch returns early, so none of the later checks, the PHP navigation checks
        // included, run for a metadata dictionary.
        if (this.getDocumentType().equals("metadata dictionary"))
        {
            if (this.getDocumentTypeDetails() == null || this.getDocumentTypeDetails().length != 1)
            {
                SessionLog.log("checkValidity(): collection is invalid because metadata dictionary document must have a sinlge document type detail", 2, session, this.getClass().getName());
                // missingRequiredProperties may already be true from the superclass or an earlier
                // check, in which case the sentence is not added again.
                if (! missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
                missingRequiredProperties = true;
                documentTypeDetailsMissing = true;
                isValid = false;
                // SetResult is called only when this check fails; on success the superclass result
                // is returned unchanged.
                validationResult.SetResult(isValid, info);
            }
            return validationResult;
        }

		// Both conditions must hold: an empty topic is accepted when the publication code is
		// exactly 'Contextual content'.
		if ( (this.getContentTopic() == null || this.getContentTopic().length() < 1) && !this.getPublicationCode().equals("Contextual content"))
		{
			SessionLog.log("checkValidity(): collection is invalid because it doesn't have a content topic value and Publication Code is not 'Contextual content'", 2, session, this.getClass().getName());
			if (! missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
			missingRequiredProperties = true;
			contentTopicMissing = true;
			isValid = false;
		}

		// eSupport is decided by getIsSupporteSupport; zero details and two or more details both
		// fail.
		if (this.getIsSupporteSupport() && (this.getDocumentTypeDetails() == null || this.getDocumentTypeDetails().length != 1))
		{
			SessionLog.log("checkValidity(): collection is invalid because an eSupport document must have a sinlge document type detail", 2, session, this.getClass().getName());
			if (! missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
			missingRequiredProperties = true;
			documentTypeDetailsMissing = true;
			isValid = false;
		}

        if (!this.getIsSupportCommunication())
        {
            // Associated content set on this instance replaces the product group requirement,
            // because hasAssociatedContent is read from memory, not from the repository.
            if (!hasAssociatedContent && (this.getProductGroups() == null || this.getProductGroups().length < 1))
            {
                SessionLog.log("checkValidity(): collection is invalid because it doesn't have any products values", 2, session, this.getClass().getName());
                if (! missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
                missingRequiredProperties = true;
                productGroupsMissing = true;
                isValid = false;
            }


            // Each detail equal to 'Global ESSO' triggers the region and failure code checks; if
            // that detail is listed twice, the log lines repeat but the flags and the info
            // sentence do not change.
            for(int i=0; i< this.getDocumentTypeDetails().length; i++)
            {

                if( this.getDocumentTypeDetails()[i].equals("Global ESSO"))
                {
                    if(this.getEssoRegions() == null || this.getEssoRegions().length < 1)
                    {
                        SessionLog.log("checkValidity(): object is invalid because it doesn't have any Esso region", 1, session, this.getClass().getName());
                        if (! missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
                        missingRequiredProperties = true;
                        essoRegionsMissing = true;
                        isValid = false;
                    }
                    if (this.getFailureCode() == null || this.getFailureCode().length() < 1)
                    {
                        SessionLog.log("checkValidity(): object is invalid because it doesn't have Failure Code", 1, session, this.getClass().getName());
                        if (! missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
                        missingRequiredProperties = true;
                        failureCodeMissing = true;
                        isValid = false;
                    }
                }
            }
        }
		else
		{
			// At least one of products, software or operating system groups is required. This
			// failure adds its own sentence to info and changes neither missingRequiredProperties
			// nor any flag.
			if ((this.getProductGroups() == null || this.getProductGroups().length < 1) &&
				(this.getSoftwareGroups() == null || this.getSoftwareGroups().length < 1) &&
				(this.getOperatingSystemGroups() == null || this.getOperatingSystemGroups().length < 1))
			{
				SessionLog.log("checkValidity(): collection is invalid because it doesn't have any products, Software and Opreating Systems value.", 2, session, this.getClass().getName());
				info += "Select at least one value for one of the following properties: products, software, operating systems. ";
				isValid = false;
			}

			// Support Communication documents need at least one detail; setDocumentTypeDetails in
			// this class stops them from holding more than one.
			if (this.getDocumentTypeDetails() == null || this.getDocumentTypeDetails().length < 1)
			{
				SessionLog.log("checkValidity(): document type detail is required", 2, session, this.getClass().getName());
				if (! missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
				missingRequiredProperties = true;
				documentTypeDetailsMissing = true;
				isValid = false;
			}
			if (this.getProductDivision() == null || this.getProductDivision().length() < 1)
			{
				SessionLog.log("checkValidity(): collection is invalid because Product Division is missing", 2, session, this.getClass().getName());
				if (! missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
				missingRequiredProperties = true;
				productDivisionMissing = true;
				isValid = false;
			}
			if (this.getProductCategory() == null || this.getProductCategory().length() < 1)
			{
				SessionLog.log("checkValidity(): collection is invalid because Product Category is missing", 2, session, this.getClass().getName());
				if (! missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
				missingRequiredProperties = true;
				productCategoryMissing = true;
				isValid = false;
			}
			// The effectivity date is required only when the document type is 'Product Change
			// Notification'.
			if (this.getIsEffectivityDateApplicable() && this.getEffectivityDate() == null)
			{
				SessionLog.log("checkValidity(): collection is invalid because Effectivity Date is missing", 2, session, this.getClass().getName());
				if (! missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
				missingRequiredProperties = true;
				effectivityDateMissing = true;
				isValid = false;
			}
			// Action properties are checked only for Advisory or Bulletin documents whose
			// action_required is true. Strings must be non-empty and numbers must not be negative,
			// so a stored 0 passes.
			if (this.getIsActionPropertiesApplicable() && this.getActionRequired())
			{
				if (this.getActionStartDate() == null)
				{
					SessionLog.log("checkValidity(): collection is invalid because Action is required and Action Start Date is missing", 2, session, this.getClass().getName());
					if (! missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
					missingRequiredProperties = true;
					actionStartDateMissing = true;
					isValid = false;
				}
				if (this.getActionExpiryDate() == null)
				{
					SessionLog.log("checkValidity(): collection is invalid because Action is required and Action Expiry Date is missing", 2, session, this.getClass().getName());
					if (! missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
					missingRequiredProperties = true;
					actionExpiryDateMissing = true;
					isValid = false;
				}
				if (this.getActionObjective() == null || this.getActionObjective().length() < 1)
				{
					SessionLog.log("checkValidity(): collection is invalid because Action is required and Action Objective is missing", 2, session, this.getClass().getName());
					if (! missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
					missingRequiredProperties = true;
					actionObjectiveMissing = true;
					isValid = false;
				}
				if (this.getServiceType() == null || this.getServiceType().length() < 1)
				{
					SessionLog.log("checkValidity(): collection is invalid because Action is required and Service Type is missing", 2, session, this.getClass().getName());
					if (! missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
					missingRequiredProperties = true;
					serviceTypeMissing = true;
					isValid = false;
				}
				if (this.getPartsCost() == null || this.getPartsCost().length() < 1)
				{
					SessionLog.log("checkValidity(): collection is invalid because Action is required and Parts Cost is missing", 2, session, this.getClass().getName());
					if (! missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
					missingRequiredProperties = true;
					partsCostMissing = true;
					isValid = false;
				}
				if (this.getLaborCost() == null || this.getLaborCost().length() < 1)
				{
					SessionLog.log("checkValidity(): collection is invalid because Action is required and Labor Cost is missing", 2, session, this.getClass().getName());
					if (! missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
					missingRequiredProperties = true;
					laborCostMissing = true;
					isValid = false;
				}
				if (this.getTravelCost() == null || this.getTravelCost().length() < 1)
				{
					SessionLog.log("checkValidity(): collection is invalid because Action is required and Travel Cost is missing", 2, session, this.getClass().getName());
					if (! missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
					missingRequiredProperties = true;
					travelCostMissing = true;
					isValid = false;
				}
				// Example: a material cost of 0.0 passes, while -1.0 raises
				// materialCostPerUnitMissing and makes the result invalid.
				if (this.getMaterialCostPerUnit() < 0)
				{
					SessionLog.log("checkValidity(): collection is invalid because Action is required and Material Cost per Unit is missing", 2, session, this.getClass().getName());
					if (! missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
					missingRequiredProperties = true;
					materialCostPerUnitMissing = true;
					isValid = false;
				}
				if (this.getLaborRatePerHour() < 0)
				{
					SessionLog.log("checkValidity(): collection is invalid because Action is required and Labor Rate per Hour is missing", 2, session, this.getClass().getName());
					if (! missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
					missingRequiredProperties = true;
					laborRatePerHourMissing = true;
					isValid = false;
				}
				if (this.getLaborHoursPaid() < 0)
				{
					SessionLog.log("checkValidity(): collection is invalid because Action is required and Labor Hours Paid is missing", 2, session, this.getClass().getName());
					if (! missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
					missingRequiredProperties = true;
					laborHoursPaidMissing = true;
					isValid = false;
				}
				// Labor minutes follow the same negative-only rule as labor hours; zero is
				// accepted.
				if (this.getLaborMinutesPaid() < 0)
				{
					SessionLog.log("checkValidity(): collection is invalid because Action is required and Labor Minutes Paid is missing", 2, session, this.getClass().getName());
					if (! missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
					missingRequiredProperties = true;
					laborMinutesPaidMissing = true;
					isValid = false;
				}
				if (this.getCostPerUnit() < 0)
				{
					SessionLog.log("checkValidity(): collection is invalid because Action is required and Cost per Unit is missing", 2, session, this.getClass().getName());
					if (! missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
					missingRequiredProperties = true;
					costPerUnitMissing = true;
					isValid = false;
				}
				if (this.getCostPerIssue() < 0)
				{
					SessionLog.log("checkValidity(): collection is invalid because Action is required and Cost per issue is missing", 2, session, this.getClass().getName());
					if (! missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
					missingRequiredProperties = true;
					costPerIssueMissing = true;
					isValid = false;
				}
				if (this.getPartsStrategy() == null || this.getPartsStrategy().length() < 1)
				{
					SessionLog.log("checkValidity(): collection is invalid because Action is required and Parts Strategy is missing", 2, session, this.getClass().getName());
					if (! missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
					missingRequiredProperties = true;
					partsStrategyMissing = true;
					isValid = false;
				}
				if (this.getServiceInventory() == null || this.getServiceInventory().length() < 1)
				{
					SessionLog.log("checkValidity(): collection is invalid because Action is required and Service Inventory is missing", 2, session, this.getClass().getName());
					if (! missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
					missingRequiredProperties = true;
					serviceInventoryMissing = true;
					isValid = false;
				}
				if (this.getUsedPartsAction() == null || this.getUsedPartsAction().length() < 1)
				{
					SessionLog.log("checkValidity(): collection is invalid because Action is required and Used Parts Action is missing", 2, session, this.getClass().getName());
					if (! missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
					missingRequiredProperties = true;
					usedPartsActionMissing = true;
					isValid = false;
				}
				if (this.getAccountCode() == null || this.getAccountCode().length() < 1)
				{
					SessionLog.log("checkValidity(): collection is invalid because Action is required and Account Code is missing", 2, session, this.getClass().getName());
					if (! missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
					missingRequiredProperties = true;
					accountCodeMissing = true;
					isValid = false;
				}
			}
		}
		// A PHP navigation value without a detail is invalid for every document type that reaches
		// this point.
		if (this.getPhpNavigation() != null && this.getPhpNavigation().length() > 0 && (this.getPhpNavigationDetail() == null || this.getPhpNavigationDetail().length() < 1)){
			SessionLog.log("checkValidity(): collection is invalid because PHP Navigation Detail is required.", 2, session, this.getClass().getName());
            if (! missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
            missingRequiredProperties = true;
			phpNavigationDetailMissing = true;
			isValid = false;
		}
        // The validator checks the current navigation pair. A ValidationException only appends a
        // sentence to info and leaves isValid as it was.
        try{
            CSupportDocValidator validator = (CSupportDocValidator)ValidatorCreator.constructNewValidator("c_support_doc");
            validator.validatePhpNavigation(session, this.getPhpNavigation());
            validator.validatePhpNavigationDetail(session, this.getPhpNavigationDetail(),this.getPhpNavigation());
        }
        catch(ValidationException e){
            info += "PHP navigation and/or PHP navigation detail values are not correct.";
        }

        // Logged at level 1 with the final flag before the result object is updated.
        SessionLog.log("collection valid flag = " + isValid + " for collection " + this.getObjectId(), 1, session, this.getClass().getName());

		// The result combines the superclass state with all the checks above; info keeps the
		// superclass text at its start.
		validationResult.SetResult(isValid, info);
		return validationResult;
 	}

 	/**
 	 * Returns null for this type.
 	 */
 	protected String getColDisplayInfo() throws DfException
	{
		String displayInfo = null;
		return displayInfo;
	}

	/**
	 * Creates a new c_support_col, records a COLCREATED event under the new id, copies this
	 * object's properties into it through DocbaseUtils.copyPersistentObjectProperties, and returns
	 * the new id. This method makes no save call on the new object. A DfException becomes a
	 * DmRepositoryException carrying the logged text.
	 */
	protected String createCopy() throws DmRepositoryException
	{
		String newColId = "";
        try
        {
            IDfPersistentObject newObj = session.newObject(OBJECT_TYPE);
            SessionLog.log("Created persistentObject: " + collectionObject, 1, session, this.getClass().getName());
            newColId = newObj.getObjectId().toString();
            // The event is inserted before the copy, so it already exists if copying then throws.
            EventLog.insert(session, newColId, newColId, null, null, "COLCREATED" , "New " + OBJECT_TYPE + " object created", null, null);
            DocbaseUtils.copyPersistentObjectProperties(session, collectionObject, newObj);
            return newColId;
        }
        catch (DfException e)
        {
            throw new DmRepositoryException(SessionLog.log("Failed in createCopy() - msg: " + e.getMessage(), -2, session, this.getClass().getName()));
        }
	}

	/**
	 * Flag getters from here on return the values raised by checkValidity; they mean something
	 * only after checkValidity has run on this instance.
	 */
	protected boolean getContentTopicMissing() {
		return contentTopicMissing;
	}

	protected boolean getProductDivisionMissing() {
		return productDivisionMissing;
	}

	protected boolean getProductCategoryMissing() {
		return productCategoryMissing;
	}

	protected boolean getEffectivityDateMissing() {
		return effectivityDateMissing;
	}

	protected boolean getActionStartDateMissing() {
		return actionStartDateMissing;
	}

	protected boolean getActionExpiryDateMissing() {
		return actionExpiryDateMissing;
	}

	protected boolean getActionObjectiveMissing() {
		return actionObjectiveMissing;
	}

	protected boolean getServiceTypeMissing() {
		return serviceTypeMissing;
	}

	protected boolean getPartsCostMissing() {
		return partsCostMissing;
	}

	protected boolean getLaborCostMissing() {
		return laborCostMissing;
	}

	protected boolean getTravelCostMissing() {
		return travelCostMissing;
	}

	protected boolean getMaterialCostPerUnitMissing() {
		return materialCostPerUnitMissing;
	}

	protected boolean getLaborRatePerHourMissing() {
		return laborRatePerHourMissing;
	}

	protected boolean getLaborHoursPaidMissing() {
		return laborHoursPaidMissing;
	}

	protected boolean getLaborMinutesPaidMissing() {
		return laborMinutesPaidMissing;
	}

	protected boolean getCostPerUnitMissing() {
		return costPerUnitMissing;
	}

	protected boolean getCostPerIssueMissing() {
		return costPerIssueMissing;
	}

	protected boolean getServiceInventoryMissing() {
		return serviceInventoryMissing;
	}

	protected boolean getUsedPartsActionMissing() {
		return usedPartsActionMissing;
	}

	protected boolean getPartsStrategyMissing() {
		return partsStrategyMissing;
	}

	protected boolean getAccountCodeMissing() {
		return accountCodeMissing;
	}

      /**
       * Unlike the other flag getters, this one and getFailureCodeMissing are public.
       */
      public boolean getEssoRegionsMissing()
    {
        return essoRegionsMissing;
    }

    public boolean getFailureCodeMissing()
    {
        return failureCodeMissing;
    }
    /**
     * Support Communication properties start now.
     * */

    protected synchronized String getProductDivision() throws DfException
    {
        return collectionObject.getString("product_division");
	}

    /**
     * Requires a Support Communication document type, so the document type must be set before this
     * call. A call on any other type throws, even with null or the stored value. Every accepted
     * call logs 'updated', whether or not the value changed.
     */
    protected synchronized void setProductDivision(String s) throws DfException, DmRepositoryException
	{
		if (!this.getIsSupportCommunication())
		{
			SessionLog.log("Product Division only applies to Support Communication document.", -2, session, this.getClass().getName());
			throw new DmRepositoryException("Product Division only applies to Support Communication document.");
		}
 		collectionObject.setString("product_division", s);
        eventLogDescription += "Product Division updated. ";
	}

    protected synchronized String getProductCategory() throws DfException
     {
        return collectionObject.getString("product_category");
	}

    /**
     * Same rule and logging as setProductDivision, for product_category.
     */
    protected synchronized void setProductCategory(String s) throws DfException, DmRepositoryException
 	{
		if (!this.getIsSupportCommunication())
		{
			SessionLog.log("Product Category only applies to Support Communication document.", -2, session, this.getClass().getName());
			throw new DmRepositoryException("Product Category only applies to Support Communication document.");
		}
		collectionObject.setString("product_category", s);
        eventLogDescription += "Product Category updated. ";
	}

    protected synchronized String[] getIssueNumbers() throws DfException
     {
        return DocbaseUtils.getAllRepeatingStrings(collectionObject, "issue_numbers");
	}

    /**
     * The equality check comes first, so an unchanged value is accepted on any document type; a
     * real change needs a Support Communication document.
     */
    protected synchronized void setIssueNumbers(String[] sa) throws DfException, DmRepositoryException
 	{
        if (StringOps.compareArray(sa, getIssueNumbers())) return;

		if (!this.getIsSupportCommunication())
		{
			SessionLog.log("Issue Numbers only apply to Support Communication document.", -2, session, this.getClass().getName());
			throw new DmRepositoryException("Issue Numbers Division only apply to Support Communication document.");
		}
 		DocbaseUtils.setRepeatingString(collectionObject, "issue_numbers", sa);
        eventLogDescription += "Issue Numbers updated. ";
	}

    protected synchronized boolean getActionRequired() throws DfException
     {
        return collectionObject.getBoolean("action_required");
	}

    /**
     * Setting the stored value returns before any check. A change needs a Support Communication
     * document whose type is Advisory or Bulletin, and the action date and cost setters below
     * depend on the flag this writes.
     */
    protected synchronized void setActionRequired(boolean b) throws DfException, DmRepositoryException
	{
        if (b == (getActionRequired())) return;

		if (!this.getIsSupportCommunication() || !this.getIsActionPropertiesApplicable())
		{
			SessionLog.log("Action Required only applies to Support Communication document.", -2, session, this.getClass().getName());
			throw new DmRepositoryException("Action Required only applies to 'Advisory' or 'Bulletin' Support Communication documents.");
		}
 		collectionObject.setBoolean("action_required", b);
        eventLogDescription += "Action Required updated. ";
	}

    protected synchronized String[] getSoftwareGroups() throws DfException
     {
        return DocbaseUtils.getAllRepeatingStrings(collectionObject, "software_groups");
	}

    /**
     * The unchanged check comes first; a real change needs a Support Communication document.
     */
    protected synchronized void setSoftwareGroups(String[] sa) throws DfException, DmRepositoryException
 	{
        if (StringOps.compareArray(sa,getSoftwareGroups())) return;

		if (!this.getIsSupportCommunication())
		{
			SessionLog.log("Software Groups only apply to Support Communication document.", -2, session, this.getClass().getName());
			throw new DmRepositoryException("Software Groups only apply to Support Communication document.");
		}
 		DocbaseUtils.setRepeatingString(collectionObject, "software_groups", sa);
        eventLogDescription += "Software Groups updated. ";
	}

    protected synchronized String[] getOperatingSystemGroups() throws DfException
     {
        return DocbaseUtils.getAllRepeatingStrings(collectionObject, "operating_system_groups");
	}

    /**
     * Same order as setSoftwareGroups: equality first, then the Support Communication check.
     */
    protected synchronized void setOperatingSystemGroups(String[] sa) throws DfException, DmRepositoryException
 	{
        if (StringOps.compareArray(sa , getOperatingSystemGroups())) return;

		if (!this.getIsSupportCommunication())
		{
			SessionLog.log("Operating Systems only apply to Support Communication document.", -2, session, this.getClass().getName());
			throw new DmRepositoryException("Operating Systems only apply to Support Communication document.");
		}
 		DocbaseUtils.setRepeatingString(collectionObject, "operating_system_groups", sa);
        eventLogDescription += "Operating Systems updated. ";
	}

    protected synchronized String[] getSerialNumberProducts() throws DfException
     {
        return DocbaseUtils.getAllRepeatingStrings(collectionObject, "serial_number_products");
	}

    /**
     * Serial number setters compare with StringOps.compareArraysOrdered, while most repeating
     * setters in this class use StringOps.compareArray.
     */
    protected synchronized void setSerialNumberProducts(String[] sa) throws DfException, DmRepositoryException
 	{
        if (StringOps.compareArraysOrdered(sa, getSerialNumberProducts())) return;

		if (!this.getIsSupportCommunication())
		{
			SessionLog.log("Serial Number Products only apply to Support Communication document.", -2, session, this.getClass().getName());
			throw new DmRepositoryException("Serial Number Products only apply to Support Communication document.");
		}
 		DocbaseUtils.setRepeatingString(collectionObject, "serial_number_products", sa);
        eventLogDescription += "Serial Number Products updated. ";
	}

	protected synchronized String[] getSerialNumberBeginnings() throws DfException
	{
        return DocbaseUtils.getAllRepeatingStrings(collectionObject, "serial_number_beginnings");
	}

    /**
     * Ordered comparison first, then the Support Communication check, then the write and log.
     */
    protected synchronized void setSerialNumberBeginnings(String[] sa) throws DfException, DmRepositoryException
	{
        if (StringOps.compareArraysOrdered(sa, getSerialNumberBeginnings())) return;

		if (!this.getIsSupportCommunication())
		{
			SessionLog.log("Serial Number Beginnings only apply to Support Communication document.", -2, session, this.getClass().getName());
			throw new DmRepositoryException("Serial Number Beginnings only apply to Support Communication document.");
		}
		DocbaseUtils.setRepeatingString(collectionObject, "serial_number_beginnings", sa);
        eventLogDescription += "Serial Number Beginnings updated. ";
	}

	protected synchronized String[] getSerialNumberEndings() throws DfException
	{
        return DocbaseUtils.getAllRepeatingStrings(collectionObject, "serial_number_endings");
	}

    /**
     * Same ordered comparison and Support Communication rule as the other serial number setters.
     */
    protected synchronized void setSerialNumberEndings(String[] sa) throws DfException, DmRepositoryException
	{
        if (StringOps.compareArraysOrdered(sa, getSerialNumberEndings())) return;

		if (!this.getIsSupportCommunication())
		{
			SessionLog.log("Serial Number Endings only apply to Support Communication document.", -2, session, this.getClass().getName());
			throw new DmRepositoryException("Serial Number Endings only apply to Support Communication document.");
		}
 		DocbaseUtils.setRepeatingString(collectionObject, "serial_number_endings", sa);
        eventLogDescription += "Serial Number Endings updated. ";
	}

	/**
	 * Converts the stored repository time to java.util.Date through getTime(...).getDate().
	 */
	protected synchronized Date getEffectivityDate() throws DfException
     {
        return collectionObject.getTime("effectivity_date").getDate();
	}

    /**
     * Clearing with null is allowed for any document type once the stored date differs; a non-null
     * date needs a Support Communication document of type 'Product Change Notification'. The date
     * is formatted by DFCNiceDate and parsed by DfTime with the pattern 'yyyy/mm/dd hh:mi:ss', so
     * the two formats must agree.
     */
    protected synchronized void setEffectivityDate(Date d) throws DfException, DmRepositoryException
 	{
        // Equal dates return before any check, so passing the stored date again never throws.
        if (DateOps.compareDates(getEffectivityDate(), d, false) == 0) return;

		if ((!this.getIsSupportCommunication() || !this.getDocumentType().equals("Product Change Notification")) && d != null)
		{
			SessionLog.log("Effectivity Date only applies to Support Communication document with doc type = 'Product Change Notification'.", -2, session, this.getClass().getName());
			throw new DmRepositoryException("Effectivity Date only applies to Support Communication with doc type = 'Product Change Notification'.");
		}
 		collectionObject.setTime("effectivity_date", d == null? null : new DfTime(DFCNiceDate.format(d), "yyyy/mm/dd hh:mi:ss"));
        eventLogDescription += "Effectivity Date updated. ";
	}

	protected synchronized Date getActionStartDate() throws DfException
     {
        return collectionObject.getTime("action_start_date").getDate();
	}

    /**
     * Non Support Communication documents always throw, even when clearing. Support Communication
     * documents accept null at any time, but a date only when action_required is true, so
     * setActionRequired(true) must come first.
     */
    protected synchronized void setActionStartDate(Date d) throws DfException, DmRepositoryException
 	{
        if (DateOps.compareDates(getActionStartDate(), d, false) == 0) return;

		if (!this.getIsSupportCommunication() || (!this.getActionRequired() && d != null))
		{
			SessionLog.log("Action Start Date only applies to Support Communication document for which Action is required.", -2, session, this.getClass().getName());
			throw new DmRepositoryException("Action Start Date only applies to Support Communication document for which Action is required.");
		}
 		collectionObject.setTime("action_start_date", d == null? null : new DfTime(DFCNiceDate.format(d), "yyyy/mm/dd hh:mi:ss"));
        eventLogDescription += "Action Start Date updated. ";
	}

	protected synchronized Date getActionExpiryDate() throws DfException
     {
        return collectionObject.getTime("action_expiry_date").getDate();
	}

    /**
     * Same rules and date conversion as setActionStartDate, for the expiry date.
     */
    protected synchronized void setActionExpiryDate(Date d) throws DfException, DmRepositoryException
 	{
        if (DateOps.compareDates(getActionExpiryDate(), d, false) == 0) return;

		if (!this.getIsSupportCommunication() || (!this.getActionRequired() && d != null))
		{
			SessionLog.log("Action Expiry Date only applies to Support Communication document for which Action is required.", -2, session, this.getClass().getName());
			throw new DmRepositoryException("Action Expiry Date only applies to Support Communication document for which Action is required.");
		}
 		collectionObject.setTime("action_expiry_date", d == null? null : new DfTime(DFCNiceDate.format(d), "yyyy/mm/dd hh:mi:ss"));
        eventLogDescription += "Action Expiry Date updated. ";
	}

	protected synchronized String getActionObjective() throws DfException
     {
        return collectionObject.getString("action_objective");
	}

    /**
     * There is no equality shortcut: a non Support Communication document throws even when the
     * value is unchanged, and with action not required only null or empty is accepted. Example: on
     * a Support Communication document with action_required false, 'x' throws and '' is written.
     */
    protected synchronized void setActionObjective(String s) throws DfException, DmRepositoryException
 	{
		if (!this.getIsSupportCommunication() || (!this.getActionRequired() && s != null && s.length() > 0))
		{
			SessionLog.log("Action Objective only applies to Support Communication document for which Action is required.", -2, session, this.getClass().getName());
			throw new DmRepositoryException("Action Objective only applies to Support Communication document for which Action is required.");
		}
 		collectionObject.setString("action_objective", s);
        eventLogDescription += "Action Objective updated. ";
	}

	protected synchronized String getServiceType() throws DfException
     {
        return collectionObject.getString("service_type");
	}

    /**
     * Same guard as setActionObjective; every accepted call writes and logs.
     */
    protected synchronized void setServiceType(String s) throws DfException, DmRepositoryException
 	{
		if (!this.getIsSupportCommunication() || (!this.getActionRequired() && s != null && s.length() > 0))
		{
			SessionLog.log("Service Type only applies to Support Communication document for which Action is required.", -2, session, this.getClass().getName());
			throw new DmRepositoryException("Service Type only applies to Support Communication document for which Action is required.");
		}
 		collectionObject.setString("service_type", s);
        eventLogDescription += "Service Type updated. ";
	}

	protected synchronized String getPartsCost() throws DfException
     {
        return collectionObject.getString("parts_cost");
	}

    /**
     * Same Support Communication and action_required guard as the other string action setters.
     */
    protected synchronized void setPartsCost(String s) throws DfException, DmRepositoryException
 	{
		if (!this.getIsSupportCommunication() || (!this.getActionRequired() && s != null && s.length() > 0))
		{
			SessionLog.log("Parts Costs only applies to Support Communication document for which Action is required.", -2, session, this.getClass().getName());
			throw new DmRepositoryException("Parts Costs only applies to Support Communication document for which Action is required.");
		}
 		collectionObject.setString("parts_cost", s);
        eventLogDescription += "Parts Cost updated. ";
	}

	protected synchronized String getLaborCost() throws DfException
     {
        return collectionObject.getString("labor_cost");
	}

    /**
     * Same guard; an empty value can be stored while action is not required.
     */
    protected synchronized void setLaborCost(String s) throws DfException, DmRepositoryException
 	{
		if (!this.getIsSupportCommunication() || (!this.getActionRequired() && s != null && s.length() > 0))
		{
			SessionLog.log("Labor Cost only applies to Support Communication document for which Action is required.", -2, session, this.getClass().getName());
			throw new DmRepositoryException("Labor Cost only applies to Support Communication document for which Action is required.");
		}
 		collectionObject.setString("labor_cost", s);
        eventLogDescription += "Labor Cost updated. ";
	}

	protected synchronized String getTravelCost() throws DfException
     {
        return collectionObject.getString("travel_cost");
	}

    /**
     * Same guard; the log sentence is added on every accepted call.
     */
    protected synchronized void setTravelCost(String s) throws DfException, DmRepositoryException
 	{
		if (!this.getIsSupportCommunication() || (!this.getActionRequired() && s != null && s.length() > 0))
		{
			SessionLog.log("Travel Cost only applies to Support Communication document for which Action is required.", -2, session, this.getClass().getName());
			throw new DmRepositoryException("Travel Cost only applies to Support Communication document for which Action is required.");
		}
 		collectionObject.setString("travel_cost", s);
        eventLogDescription += "Travel Cost updated. ";
	}

	protected synchronized double getMaterialCostPerUnit() throws DfException
     {
        return collectionObject.getDouble("material_cost_per_unit");
	}

    /**
     * With action not required, only values of 0 or below are accepted: 0.0 is stored and 12.5
     * throws. Negative values are stored as well, and checkValidity then flags them as missing
     * when action is required.
     */
    protected synchronized void setMaterialCostPerUnit(double D) throws DfException, DmRepositoryException
 	{
        if (D == getMaterialCostPerUnit()) return;

		if (!this.getIsSupportCommunication() || (!this.getActionRequired() && D > 0))
		{
			SessionLog.log("Material Cost Per Unit only applies to Support Communication document for which Action is required.", -2, session, this.getClass().getName());
			throw new DmRepositoryException("Material Cost Per Unionly applies to Support Communication document for which Action is required.");
		}
 		collectionObject.setDouble("material_cost_per_unit", D);
        eventLogDescription += "Material Cost per Unit updated. ";
	}

	protected synchronized double getLaborRatePerHour() throws DfException
     {
        return collectionObject.getDouble("labor_rate_per_hour");
	}

    /**
     * Same rule as setMaterialCostPerUnit: the equality shortcut first, then positive values need
     * action_required.
     */
    protected synchronized void setLaborRatePerHour(double D) throws DfException, DmRepositoryException
 	{
        if (D == getLaborRatePerHour()) return;

		if (!this.getIsSupportCommunication() || (!this.getActionRequired() && D > 0))
		{
			SessionLog.log("Labor Rate Per Hour only applies to Support Communication document for which Action is required.", -2, session, this.getClass().getName());
			throw new DmRepositoryException("Labor Rate Per Hour only applies to Support Communication document for which Action is required.");
		}
 		collectionObject.setDouble("labor_rate_per_hour", D);
        eventLogDescription += "Labor Rate per Hour updated. ";
	}

	protected synchronized int getLaborHoursPaid() throws DfException
     {
        return collectionObject.getInt("labor_hours_paid");
	}

    /**
     * Integer version of the same guard: 0 is always accepted on a Support Communication document,
     * and 3 needs action_required true.
     */
    protected synchronized void setLaborHoursPaid(int i) throws DfException, DmRepositoryException
 	{
        if (i == getLaborHoursPaid()) return;

		if (!this.getIsSupportCommunication() || (!this.getActionRequired() && i > 0))
		{
			SessionLog.log("Labor Hours Paid only applies to Support Communication document for which Action is required.", -2, session, this.getClass().getName());
			throw new DmRepositoryException("Labor Hours Paid only applies to Support Communication document for which Action is required.");
		}
 		collectionObject.setInt("labor_hours_paid", i);
        eventLogDescription += "Labor Hours Paid updated. ";
	}

	protected synchronized int getLaborMinutesPaid() throws DfException
     {
        return collectionObject.getInt("labor_minutes_paid");
	}

    /**
     * Same guard as setLaborHoursPaid, applied to labor_minutes_paid.
     */
    protected synchronized void setLaborMinutesPaid(int i) throws DfException, DmRepositoryException
 	{
        if (i == getLaborMinutesPaid()) return;

		if (!this.getIsSupportCommunication() || (!this.getActionRequired() && i > 0))
		{
			SessionLog.log("Labor Hours Paid only applies to Support Communication document for which Action is required.", -2, session, this.getClass().getName());
			throw new DmRepositoryException("Labor Hours Paid only applies to Support Communication document for which Action is required.");
		}
 		collectionObject.setInt("labor_minutes_paid", i);
        eventLogDescription += "Labor Minutes Paid updated. ";
	}

	protected synchronized double getCostPerUnit() throws DfException
     {
        return collectionObject.getDouble("cost_per_unit");
	}

    /**
     * Equality shortcut, then the Support Communication and positive-value rule.
     */
    protected synchronized void setCostPerUnit(double D) throws DfException, DmRepositoryException
 	{
        if (D == getCostPerUnit()) return;

		if (!this.getIsSupportCommunication() || (!this.getActionRequired() && D > 0))
		{
			SessionLog.log("Cost Per Unit only applies to Support Communication document for which Action is required.", -2, session, this.getClass().getName());
			throw new DmRepositoryException("Cost Per Unit only applies to Support Communication document for which Action is required.");
		}
 		collectionObject.setDouble("cost_per_unit", D);
        eventLogDescription += "Cost per Unit updated. ";
	}

	protected synchronized double getCostPerIssue() throws DfException
     {
        return collectionObject.getDouble("cost_per_issue");
	}

	/**
	 * Same rule as setCostPerUnit, for cost_per_issue.
	 */
	protected synchronized void setCostPerIssue(double D) throws DfException, DmRepositoryException
 	{
        if (D == getCostPerIssue()) return;

		if (!this.getIsSupportCommunication() || (!this.getActionRequired() && D > 0))
		{
			SessionLog.log("Cost Per Issue only applies to Support Communication document for which Action is required.", -2, session, this.getClass().getName());
			throw new DmRepositoryException("Cost Per Issue only applies to Support Communication document for which Action is required.");
		}
 		collectionObject.setDouble("cost_per_issue", D);
        eventLogDescription += "Cost per Issue updated. ";
	}

	protected synchronized String getServiceInventory() throws DfException
     {
        return collectionObject.getString("service_inventory");
	}

    /**
     * String action guard without an equality shortcut.
     */
    protected synchronized void setServiceInventory(String s) throws DfException, DmRepositoryException
 	{
		if (!this.getIsSupportCommunication() || (!this.getActionRequired() && s != null && s.length() > 0))
		{
			SessionLog.log("Service Inventory only applies to Support Communication document for which Action is required.", -2, session, this.getClass().getName());
			throw new DmRepositoryException("Service Inventory only applies to Support Communication document for which Action is required.");
		}
 		collectionObject.setString("service_inventory", s);
        eventLogDescription += "Service Inventory updated. ";
	}

	protected synchronized String getUsedPartsAction() throws DfException
     {
        return collectionObject.getString("used_parts_action");
	}

    /**
     * Same guard as setServiceInventory.
     */
    protected synchronized void setUsedPartsAction(String s) throws DfException, DmRepositoryException
 	{
		if (!this.getIsSupportCommunication() || (!this.getActionRequired() && s != null && s.length() > 0))
		{
			SessionLog.log("Used Parts Action only applies to Support Communication document for which Action is required.", -2, session, this.getClass().getName());
			throw new DmRepositoryException("Used Parts Action only applies to Support Communication document for which Action is required.");
		}
 		collectionObject.setString("used_parts_action", s);
        eventLogDescription += "Used Parts Action updated. ";
	}

	protected synchronized String getPartsStrategy() throws DfException
     {
        return collectionObject.getString("parts_strategy");
	}

    /**
     * Same guard; checkValidity requires a non-empty value when action is required.
     */
    protected synchronized void setPartsStrategy(String s) throws DfException, DmRepositoryException
 	{
		if (!this.getIsSupportCommunication() || (!this.getActionRequired() && s != null && s.length() > 0))
		{
			SessionLog.log("Parts Strategy only applies to Support Communication document for which Action is required.", -2, session, this.getClass().getName());
			throw new DmRepositoryException("Parts Strategy only applies to Support Communication document for which Action is required.");
		}
 		collectionObject.setString("parts_strategy", s);
        eventLogDescription += "Parts Strategy updated. ";
	}

	protected synchronized String getAccountCode() throws DfException
     {
        return collectionObject.getString("account_code");
	}

    /**
     * The only string action setter with an equality shortcut: passing the stored code again
     * returns before the type checks.
     */
    protected synchronized void setAccountCode(String s) throws DfException, DmRepositoryException
 	{
        if (StringOps.compareStrings(s, getAccountCode())) return;

		if (!this.getIsSupportCommunication() || (!this.getActionRequired() && s != null && s.length() > 0))
		{
			SessionLog.log("Account Code only applies to Support Communication document for which Action is required.", -2, session, this.getClass().getName());
			throw new DmRepositoryException("Account Code only applies to Support Communication document for which Action is required.");
		}
 		collectionObject.setString("account_code", s);
        eventLogDescription += "Account Code updated. ";
	}

	protected synchronized String getIaIdentifier() throws DfException
     {
		return collectionObject.getString("ia_identifier");
	}

	/**
	 * Writes directly, with no type check and no event log text.
	 */
	protected synchronized void setIaIdentifier(String s) throws DfException, DmRepositoryException
 	{
		collectionObject.setString("ia_identifier", s);
	}

	/**
	 * True when the document type is listed in ConcentraConstants.SUPPORT_COMMUNICATION_DOC_TYPES.
	 * Many setters consult it, so the document type should be set before them.
	 */
	protected boolean getIsSupportCommunication() throws DfException
	{
		return (this.getDocumentType() != null && StringOps.inArray(ConcentraConstants.SUPPORT_COMMUNICATION_DOC_TYPES, this.getDocumentType()));
	}

	/**
	 * True when the document type is listed in ConcentraConstants.SUPPORT_ESUPPORT_DOC_TYPES;
	 * checkValidity then requires exactly one document type detail.
	 */
	protected boolean getIsSupporteSupport() throws DfException
	{
		return (this.getDocumentType() != null && StringOps.inArray(ConcentraConstants.SUPPORT_ESUPPORT_DOC_TYPES, this.getDocumentType()));
	}

	/**
	 * Exact, case-sensitive match on 'Advisory' or 'Bulletin'; gates setActionRequired and the
	 * action checks in checkValidity.
	 */
	protected boolean getIsActionPropertiesApplicable() throws DfException
	{
		return (this.getDocumentType() != null && (this.getDocumentType().equals("Advisory") || this.getDocumentType().equals("Bulletin")));
	}

	/**
	 * Exact match on 'Product Change Notification'; gates the effectivity date requirement in
	 * checkValidity.
	 */
	protected boolean getIsEffectivityDateApplicable() throws DfException
	{
		return (this.getDocumentType() != null && this.getDocumentType().equals("Product Change Notification"));
	}

    /**
     * Support Communication documents may hold at most one detail. For other types, and for null,
     * empty or single-value input, the superclass setter does the work.
     */
    protected synchronized void setDocumentTypeDetails(String[] sa) throws DfException, DmRepositoryException
	{
		if  (this.getIsSupportCommunication() && sa != null && sa.length > 1)
		{
			SessionLog.log("Document type details can only contain a single value for SC documents", -1, session, this.getClass().getName());
			throw new DmRepositoryException("Document type details can only contain a single value for SC documents.");
		}
		super.setDocumentTypeDetails(sa);
	}


    protected synchronized String getPhpNavigation() throws DfException
    {
		return collectionObject.getString("php_navigation");
	}


    protected synchronized String getPhpNavigationDetail() throws DfException
    {
		return collectionObject.getString("php_navigation_detail");
	}

   /**
    * Writes and logs only when the value differs; the pairing with the detail is checked in
    * checkValidity, not here.
    */
   protected synchronized void setPhpNavigation(String value) throws DfException
    {
    	if(!StringOps.compareStrings(value, getPhpNavigation()))
		{
			collectionObject.setString("php_navigation", value);
			eventLogDescription += "PHP Navigation updated. ";
		}

	}

   /**
    * Same change-only write as setPhpNavigation; checkValidity flags a navigation value that has
    * an empty detail.
    */
   protected synchronized void setPhpNavigationDetail(String value) throws DfException
   {
	   if(!StringOps.compareStrings(value, getPhpNavigationDetail()))
	    {
		collectionObject.setString("php_navigation_detail", value);
		eventLogDescription += "PHP Navigation detail updated. ";
	    }

   }

	protected boolean getPhpNavigationDetailMissing() {
		return phpNavigationDetailMissing;
	}


    protected synchronized String getFailureCode() throws DfException
    {
        return collectionObject.getString("failure_code");
	}


    /**
     * Public; always writes, and logs the raw old and new values on change, so null appears as
     * 'null' rather than 'not specified'.
     */
    public synchronized void setFailureCode(String s) throws DfException
    {
        String currentVal = getFailureCode();
        collectionObject.setString("failure_code", s);
		if (!StringOps.compareStrings(currentVal, s))
        {
            eventLogDescription += "Failure Code updated. " + currentVal + " to " + s + " . ";
        }
    }

    protected synchronized String[] getEssoRegions() throws DfException
    {
        return DocbaseUtils.getAllRepeatingStrings(collectionObject, "esso_regions");
    }

    /**
     * The Support Communication refusal happens only on an actual change, so unchanged input
     * returns quietly on any document type.
     */
    protected synchronized void setEssoRegions(String[] sa) throws DfException, ValidationException, DmRepositoryException
    {
        String[] currentVal = getEssoRegions();
        if (!StringOps.compareArray(currentVal, sa))
        {
           if (this.getIsSupportCommunication())
           {
              SessionLog.log("ESSO regions only apply to non Support Communication document.", -2, session, this.getClass().getName());
              throw new DmRepositoryException("ESSO regions only apply to non Support Communication document.");
           }
            DocbaseUtils.setRepeatingString(collectionObject, "esso_regions", sa);
            
            String from = "not specified";
			if (currentVal != null && currentVal.length > 0) from = StringOps.stringArrayToString(currentVal, ",");
			String to = "not specified";
			if (sa != null && sa.length > 0) to = StringOps.stringArrayToString(sa, ",");
            eventLogDescription += "Esso regions updated from " +  from + " to " + to + ". ";
        }
    }

    /**
    * Business Defined Property - related start here
    */

    public synchronized String[] getColBusinessDefinedPropertyNames() throws DfException
    {
        // Stored property names; entry i pairs with entry i of col_biz_def_property_values.
        return DocbaseUtils.getAllRepeatingStrings(collectionObject, "col_biz_def_property_names");
    }

    public synchronized String[] getColBusinessDefinedPropertyValues() throws DfException
    {
        // Stored values; date properties hold milliseconds since the epoch as text.
        return DocbaseUtils.getAllRepeatingStrings(collectionObject, "col_biz_def_property_values");
    }

    /**
     * Returns "name = value" pairs rather than names alone. For properties that are date BDPs in
     * BizDefinedProperty.getPropertyMap(null), the stored value is read as milliseconds since the
     * epoch and shown through DATE_BDP_FORMAT. A value that does not parse as a long is shown as
     * stored.
     */
    public synchronized String[] getColBizDefinedPropertyNames() throws DfException {
        String[] colBizDefPropNames = getColBusinessDefinedPropertyNames();
        String[] colBizDefPropValues = getColBusinessDefinedPropertyValues();
        String[] colBizDefProps = new String[colBizDefPropNames.length];
        HashMap allPropertyMap = BizDefinedProperty.getPropertyMap(null);
        BizDefinedProperty property = null;
        for (int i = 0; i < colBizDefPropNames.length; i++) {
            property = (BizDefinedProperty) allPropertyMap.get(
                    colBizDefPropNames[i]);
            // Each stored name must be a key in the property map; otherwise property is null and
            // calling isDateBdp throws NullPointerException.
            if (property.isDateBdp()) {
                try {
                    Date d = new Date(Long.parseLong(colBizDefPropValues[i]));
                    String dateStr = BizDefinedProperty.DATE_BDP_FORMAT.format(
                            d);
                    colBizDefProps[i] =
                            colBizDefPropNames[i] + " = " + dateStr;
                } catch (NumberFormatException e) {
                    colBizDefProps[i] =
                            colBizDefPropNames[i] + " = " +
                            colBizDefPropValues[i];
                }
            } else {
            colBizDefProps[i]=colBizDefPropNames[i]+" = "+colBizDefPropValues[i];
            }
        }
        return colBizDefProps;
    }
    
    /**
     * Takes "name = value" entries, sorts the caller's array in place with Collator, splits each
     * on " = " and stores them with validate=false. A null array throws from Arrays.sort, and an
     * entry without " = " fails on pair[1].
     */
    public synchronized void setColBizDefinedPropertyNames(String[] newValues,String cmgId) throws DfException, ValidationException, DmRepositoryException {
         //Sort the array
        Arrays.sort(newValues,Collator.getInstance());
        //Split into names and values
        String[] name= new String[newValues.length];
        String[] val= new String[newValues.length];
        for(int i=0 ; i < newValues.length ; i++){
            String[] pair = newValues[i].split(" = ");
            name[i] = pair[0];
            val[i]= pair[1];
        }
        //Call the real method
        setColBusinessDefinedPropertyNamesValues(name, val, false ,cmgId);
    }
    
    public synchronized void setColBusinessDefinedPropertyNamesValues(String[] propName, String[] propValue, String cmgId) throws DfException, ValidationException, DmRepositoryException {
        // Calls the main overload with validate=true.
        setColBusinessDefinedPropertyNamesValues(propName,  propValue,true ,cmgId);
    }

    /**
     * Uses the same null and length rules as setColAssociatedContent, but here the length check
     * runs before the null-clear branch. On a change it runs the validator when validate is true,
     * converts date BDP values to epoch milliseconds in propValue, builds log text for names and
     * values, writes both arrays and inserts an MSGRCOLPRUPD event at once.
     */
    public synchronized void setColBusinessDefinedPropertyNamesValues(String[] propName, String[] propValue,boolean validate, String cmgId) throws DfException, ValidationException, DmRepositoryException {
        //Validate Values
        //Params
        if(propName==null ^ propValue==null){
            throw new ValidationException(SessionLog.log("Business Defined Property Name or values are null.", -2, null, this.getClass().getName()));
        }
        //Properties
        if(propName != null && propName.length != propValue.length){
            throw new ValidationException(SessionLog.log("Business Defined Property Name and Values are of different size.", -2, null, this.getClass().getName()));
        }
        if (propName == null)
        {
             // With both arrays null, both attributes are emptied without validation, logging or
             // an event.
             DocbaseUtils.setRepeatingString(collectionObject, "col_biz_def_property_names", new String[0]);
             DocbaseUtils.setRepeatingString(collectionObject, "col_biz_def_property_values",new String[0]);
         }
        else
        {
            // The comparison uses the incoming values as given, before any date value is converted
            // to milliseconds.
            if (!StringOps.compareArray(propName, this.getColBusinessDefinedPropertyNames()) || !StringOps.compareArray(propValue, this.getColBusinessDefinedPropertyValues()))
            {
                //Validate only when there is changes
                if(validate){
                    CSupportDocValidator validator = (CSupportDocValidator)ValidatorCreator.constructNewValidator("c_support_doc");
                    validator.validateBusinessDefinedPropertyNamesValues(session, propName, propValue, cmgId);
                }
                //Date BDPs are stored as milliseconds since the epoch
                HashMap allPropertyMap = BizDefinedProperty.getPropertyMap(null);
                BizDefinedProperty property = null;
                for(int i=0;i<propName.length;i++){
                    // Each name must be a key in the property map; a name that is not found yields
                    // null here.
                    property = (BizDefinedProperty)allPropertyMap.get(propName[i]);
                    if(property.isDateBdp()){
                        try{
                            // The parsed Date is what gets stored; the split checks below only add
                            // range checks on the raw text.
                            Date bdpDate = BizDefinedProperty.DATE_BDP_FORMAT.parse(propValue[i]);
                            // Exactly three dash-separated pieces are required: year 1..9999,
                            // month 1..12, day 1..31. Day is not checked against the length of the
                            // month here. Example: a month piece of 13 throws ValidationException.
                            String[] datePieces = propValue[i].split("-");

                            if(datePieces.length!=3) {
                                throw new ValidationException(SessionLog.log("Date BDP does not follow the format of yyyy-MM-dd: "+propName[i]+" - "+propValue[i]+".", -2, null, this.getClass().getName()));
                            }
                            else {
                              try {
                                int datePiece=Integer.parseInt(datePieces[0]);
                                if(datePiece<1 || datePiece>9999) {
                                  throw new ValidationException(SessionLog.log("Date BDP must have a valid year (yyyy-MM-dd): "+propName[i]+" - "+propValue[i]+".", -2, null, this.getClass().getName()));
                                }
                              }
                              catch(NumberFormatException e) {
                                throw new ValidationException(SessionLog.log("Date BDP must have a valid year (yyyy-MM-dd): "+propName[i]+" - "+propValue[i]+".", -2, null, this.getClass().getName()));
                              }
                              try {
                                int datePiece=Integer.parseInt(datePieces[1]);
                                if(datePiece<1 || datePiece>12) {
                                  throw new ValidationException(SessionLog.log("Date BDP must have a valid month (yyyy-MM-dd): "+propName[i]+" - "+propValue[i]+".", -2, null, this.getClass().getName()));
                                }
                              }
                              catch(NumberFormatException e) {
                                throw new ValidationException(SessionLog.log("Date BDP must have a month year (yyyy-MM-dd): "+propName[i]+" - "+propValue[i]+".", -2, null, this.getClass().getName()));
                              }
                              try {
                                int datePiece=Integer.parseInt(datePieces[2]);
                                if(datePiece<1 || datePiece>31) {
                                  throw new ValidationException(SessionLog.log("Date BDP must have a valid day (yyyy-MM-dd): "+propName[i]+" - "+propValue[i]+".", -2, null, this.getClass().getName()));
                                }
                              }
                              catch(NumberFormatException e) {
                                throw new ValidationException(SessionLog.log("Date BDP must have a valid day (yyyy-MM-dd): "+propName[i]+" - "+propValue[i]+".", -2, null, this.getClass().getName()));
                              }
                            }

                            // Stored as Long.toString of the milliseconds; this overwrites the
                            // caller's propValue entry, and getColBizDefinedPropertyNames turns it
                            // back into a date.
                            propValue[i] = Long.toString(bdpDate.getTime());
                        } catch (ParseException e) {
                            throw new ValidationException(SessionLog.log("Date BDP does not follow the format of yyyy-MM-dd: "+propName[i]+" - "+propValue[i]+".", -2, null, this.getClass().getName()));
                        }
                    }
                }
                this.eventLogDescription += "col_biz_def_property updated";
                // Current arrays are read before the write, so the "from" text shows the previous
                // stored state, with date values in their stored millisecond form.
                String[] currentName = this.getColBusinessDefinedPropertyNames();
                String[] currentVal = this.getColBusinessDefinedPropertyValues();
                String frmName = "not specified";
                String frmVal = "not specified";
                String toName = "not specified";
                String toVal = "not specified";
                if(!StringOps.compareArray(currentName, propName)) {}
                if (currentName != null && currentName.length > 0) frmName = StringOps.stringArrayToString(currentName, ",");
                if(propName != null && propName.length > 0) toName = StringOps.stringArrayToString(propName, ",");
                this.eventLogDescription += " Names updated from " +  frmName + " to " + toName + ".";
                if(!StringOps.compareArray(currentVal, propValue)) {}
                if (currentVal != null && currentVal.length > 0) frmVal = StringOps.stringArrayToString(currentVal, ",");
                if(propValue != null && propValue.length > 0) toVal = StringOps.stringArrayToString(propValue, ",");
                this.eventLogDescription += " Values updated from " +  frmVal + " to "+toVal+".";
                // Both arrays are written only after every date value has passed conversion, so a
                // ValidationException leaves the stored properties unchanged.
                DocbaseUtils.setRepeatingString(collectionObject, "col_biz_def_property_names", propName);
                DocbaseUtils.setRepeatingString(collectionObject, "col_biz_def_property_values",propValue);
                // Unlike the other setters in this class, this one inserts an event row at once
                // under this object's id, in addition to adding to eventLogDescription.
                EventLog.insert(session, this.getObjectId() , this.getObjectId(), null, null, "MSGRCOLPRUPD" , "Modified Collection Business Defined Properties for this Document.", null, null);
            }
        }
    }
    // Business Defined Property-related ends
}
