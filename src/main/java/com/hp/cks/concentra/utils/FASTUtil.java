package com.hp.cks.concentra.utils;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.property.PropertiesLoader;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.ui.search.ConcentraSearchException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Utility class for FAST search criteria
 * 
 */
public class FASTUtil {
    /**
     * Filled lazily by getFastSupportedContentClass; null means not loaded yet.
     * setFastSupportedContentClass always installs a new Vector, so after a load it is never null
     * again.
     */
    public static Vector fastSupportedContentClass = null;
    
    /**
     * Method to handle string criteria based search.<br>
     * If Any is selected then all the objects separated by comma ',' are put in
     * the Vector in the order they were entered<br>
     * If All is selected then the comma separated objects are combined in an
     * and(...) clause<br>
     * If Begins With is selected then object is put in the Vector as
     * starts-with("keyword*")<br>
     * If Ends With is selected then object is put in the Vector as
     * ends-with("*keyword")<br>
     * If Contains is selected then object is put in the Vector as
     * string("*keyword*")<br>
     * If Is is selected then object is put in the Vector as equals("keyword")<br>
     * 
     * @param objectCriteria Map receiving the criteria Vector under criteriaID
     * @param criteriaID Key under which the criteria are stored.
     * @param data Value to be searched.
     * @param searchCriteria Search criteria, or null for a plain quoted value.
     */
    public static void addObjectInFQLMap(Map objectCriteria, String criteriaID, String data, String searchCriteria) {

        // Null or blank data adds nothing and leaves any existing entry for criteriaID untouched.
        if (data == null || data.trim().equals("")) {
            return;
        }
        // Double quotes are stripped because every value is later wrapped in quotes; for the
        // "content" criteria they are kept.
        if (!"content".equals(criteriaID)) {
            data = data.replaceAll("\\\"", "");
        }
        // Each backslash is doubled (the replacement string is two literal backslashes), so a\b
        // becomes a\\b inside the quoted literal.
        data = data.replaceAll("\\\\", "\\\\\\\\");
        // Data made only of quotes is empty at this point, so nothing is stored.
        if (data.length() == 0) {
            return;
        }
        Vector<String> criteriaList = new Vector<String>();

        StringBuffer sbuffer;
        String tempString;
        // Matching is case-insensitive, and at most one branch applies because the criteria
        // strings differ. Each branch replaces any earlier entry for criteriaID. An unrecognised
        // criteria stores nothing.
        if (searchCriteria != null) {
            if (searchCriteria.equalsIgnoreCase("begins with")) {
                // Example: abc gives starts-with("abc*").
                criteriaList.add("starts-with(\"" + data + "*" + "\"" + ")");
                objectCriteria.put(criteriaID, criteriaList);
            }
            if (searchCriteria.equalsIgnoreCase("ends with")) {
                criteriaList.add("ends-with(\"*" + data + "\"" + ")");
                objectCriteria.put(criteriaID, criteriaList);

            }
            if (searchCriteria.equalsIgnoreCase("is")) {
                criteriaList.add("equals(\"" + data + "\"" + ")");
                objectCriteria.put(criteriaID, criteriaList);
            }
            if (searchCriteria.equalsIgnoreCase("contains")) {
                criteriaList.add("string(\"*" + data + "*" + "\"" + ")");
                objectCriteria.put(criteriaID, criteriaList);
            }
            // StringTokenizer drops empty segments, so "a,,b" yields two tokens. The array
            // overload stores nothing if every token is blank.
            if (searchCriteria.equalsIgnoreCase("Any")) {
                StringTokenizer st = new StringTokenizer(data.trim(), ",", false);
                String tokenArr[] = new String[st.countTokens()];
                int i = 0;
                while (st.hasMoreTokens()) {
                    tokenArr[i] = st.nextToken();
                    tokenArr[i] = tokenArr[i].trim();
                    i++;
                }
                if(criteriaID.equalsIgnoreCase("componentreusename") || criteriaID.equalsIgnoreCase("componentreuseformat") || criteriaID.equalsIgnoreCase("failurecode")){
                    addObjectArrayInFQLMap(objectCriteria, criteriaID, tokenArr, "contains");
                }else
                {
                    addObjectArrayInFQLMap(objectCriteria, criteriaID, tokenArr);               
                }
            }
            // Example: "a, ,b" gives and( "a", "b"); whitespace-only tokens after the first are
            // skipped.
            if (searchCriteria.equalsIgnoreCase("All")) {
                if (!"".equals(data.trim())) {
                    StringTokenizer st = new StringTokenizer(data.trim(), ",", false);
                    sbuffer = new StringBuffer();
                    if (st.countTokens() >= 2) {
                        tempString = st.nextToken();
                        sbuffer.append("and( ").append("\"").append(tempString.trim()).append("\"");
                        while (st.hasMoreTokens()) {
                            tempString = st.nextToken();
                            if (!"".equals(tempString.trim())) {
                                sbuffer.append(", ").append("\"").append(tempString.trim()).append("\"");
                            }

                        }
                        sbuffer.append(")");
                        criteriaList.add(sbuffer.toString());
                        objectCriteria.put(criteriaID, criteriaList);
                    } else if (st.countTokens() == 1) {
                        // With a single token, the whole data string is quoted as one value.
                        criteriaList.add("\"" + data + "\"");
                        objectCriteria.put(criteriaID, criteriaList);
                    }

                }
            }
        } else {
            // A null searchCriteria stores the value quoted, with no operator.
            criteriaList.add("\"" + data + "\"");
            objectCriteria.put(criteriaID, criteriaList);
        }
    }

    /**
     * Method to create array of string type from a comma separated string.
     * 
     * @param commaSeparatedValue Comma separated string
     * @return Array of the comma separated values
     */
    public static String[] createStringArray(String commaSeparatedValue) {
        // Tokens are not trimmed and empty segments are dropped: " a,,b" gives {" a", "b"}.
        StringTokenizer st = new StringTokenizer(commaSeparatedValue, ",", false);
        String returnArray[] = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            returnArray[i] = st.nextToken();
            i++;
        }
        return returnArray;
    }

    /**
     * Method to handle string array criteria based search.<br>
     * All non-empty objects are quoted and put in the same Vector in the order
     * they were entered.<br>
     * The Vector is stored under criteriaID only if it is not empty.<br>
     * 
     * @param objectCriteria Map receiving the criteria Vector under criteriaID
     * @param criteriaID Key under which the criteria are stored.
     * @param data Values to be searched.
     */
    public static void addObjectArrayInFQLMap(Map objectCriteria, String criteriaID, String[] data) {

        // A null array is a no-op.
        if (data == null) {
            return;
        }

        Vector<String> criteriaList = new Vector<String>();

        for (int i = 0; i < data.length; i++) {
            if (data[i] == null || data[i].trim().equals("")) {
                continue;
            }
            // The caller's array is modified in place, so callers see the trimmed and escaped
            // values afterwards.
            data[i] = data[i].trim();
            data[i] = data[i].replaceAll("\\\"", "");
            data[i] = data[i].replaceAll("\\\\", "\\\\\\\\");
            if (data[i].length() == 0) {
                continue;
            }
            criteriaList.add("\"" + data[i] + "\"");
        }
        // If no value survives, any existing entry for criteriaID is kept.
        if (criteriaList.size() > 0) {
            objectCriteria.put(criteriaID, criteriaList);
        }
    }
    /**
     * Method to handle string array criteria based search based on the criteria.<br>
     * All non-empty objects are wrapped in an equals(...) or string("*...*")
     * clause and put in the same Vector in the order they were entered.<br>
     * The Vector is stored under criteriaID only if it is not empty.<br>
     * 
     * @param objectCriteria Map receiving the criteria Vector under criteriaID
     * @param criteriaID Key under which the criteria are stored.
     * @param data Values to be searched.
     * @param searchCriteria "equals" or "contains".
     */
    public static void addObjectArrayInFQLMap(Map objectCriteria, String criteriaID, String[] data, String searchCriteria) {

        if (data == null) {
            return;
        }

        Vector<String> criteriaList = new Vector<String>();

        for (int i = 0; i < data.length; i++) {
            if (data[i] == null || data[i].trim().equals("")) {
                continue;
            }
            data[i] = data[i].trim();
            data[i] = data[i].replaceAll("\\\"", "");
            data[i] = data[i].replaceAll("\\\\", "\\\\\\\\");
            if (data[i].length() == 0) {
                continue;
            }
            // searchCriteria must be non-null. Any value other than "equals" or "contains" adds
            // nothing, so no entry is stored. Example: x with contains gives string("*x*").
            if (searchCriteria.equalsIgnoreCase("equals")) {
                criteriaList.add("equals(\"" + data[i] + "\"" + ")");
            }else if (searchCriteria.equalsIgnoreCase("contains")) {
                criteriaList.add("string(\"*" + data[i] + "*" + "\"" + ")");
            }
            
            
        }
        if (criteriaList.size() > 0) {
            objectCriteria.put(criteriaID, criteriaList);
        }
    }

    /**
     * Method to add date range criteria to criteria pair.<br>
     * The start date is parsed and turned into a range constraint according to
     * the search criteria<br>
     * 
     * @param dateCrit Map receiving the criteria Vector under dateId
     * @param dateId Key under which the criteria are stored.
     * @param startDate User selected date in yyyy-M-d form
     * @param endDate End date used by the "is between" criteria
     * @param searchCriteria Date refinement/search criteria
     * @throws ConcentraSearchException Exception occurred in addDateInFQLMap
     */
    public static void addDateInFQLMap(Map dateCrit, String dateId, String startDate, String endDate, String searchCriteria) throws ConcentraSearchException {
        // Fixed lower bound used by the "Inactive" and "is earlier than" ranges.
        String temp = "1970-01-02";
        // Callers must pass a non-blank startDate even for Active and Inactive, which do not read
        // it.
        if (startDate == null || startDate.trim().equals("")) {
            return;
        }
        Vector<String> criteriaList = new Vector<String>();
        String d = "";

        if (searchCriteria != null) {

            // Output is zero-padded yyyy-MM-dd, the form all range bounds use.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            if (searchCriteria.equalsIgnoreCase("Active")) {

                // Active covers one year ago plus one day up to tomorrow. Inactive uses the same
                // lower boundary as its upper end, so the two ranges meet at the same day; keep
                // both calculations identical.
                Calendar currentDate = Calendar.getInstance();
                currentDate.add(Calendar.DATE, 1);
                Calendar aYearAgoDate = Calendar.getInstance();
                aYearAgoDate.add(Calendar.YEAR, -1);
                aYearAgoDate.add(Calendar.DATE, 1);
                String cDate = sdf.format(currentDate.getTime());
                String yAgoDate = sdf.format(aYearAgoDate.getTime());
                d = "range(" + yAgoDate + ", " + cDate + ")";
                criteriaList.add(d);
                dateCrit.put(dateId, criteriaList);
                return;
            } else if (searchCriteria.equalsIgnoreCase("Inactive")) {
                Calendar aYearAgoDate = Calendar.getInstance();
                aYearAgoDate.add(Calendar.YEAR, -1);
                aYearAgoDate.add(Calendar.DATE, 1);
                String yAgoDate = sdf.format(aYearAgoDate.getTime());
                d = "range(" + temp + ", " + yAgoDate + ")";
                criteriaList.add(d);
                dateCrit.put(dateId, criteriaList);
                return;
            } else {
                // The year must be the first four characters. The month and day sit between the
                // hyphens and may be one or two digits. A malformed value throws
                // NumberFormatException to the caller.
                int firstHyp = startDate.indexOf("-");
                int lastHyp = startDate.lastIndexOf("-");
                Calendar c1 = Calendar.getInstance();                
                int y = Integer.parseInt(startDate.substring(0, 4));
                int m = Integer.parseInt(startDate.substring(firstHyp + 1, lastHyp));
                int d1 = Integer.parseInt(startDate.substring(lastHyp + 1));
                // Calendar is lenient, so out-of-range values roll over: month 2, day 30 becomes a
                // day in March.
                c1.set(y, m - 1, d1);
                // startDate is rewritten to the padded form that the branches below use.
                startDate = sdf.format(c1.getTime());
                // Matches one day: range(day, next day). This branch and "is later than" both
                // advance c1, which is safe only because they are mutually exclusive.
                if (searchCriteria.equalsIgnoreCase("matches")) {
                    try {
                        c1.add(Calendar.DATE, 1);
                        String eDate = sdf.format(c1.getTime());
                        d = "range(" + startDate + ", " + eDate + ")";
                        criteriaList.add(d);
                        dateCrit.put(dateId, criteriaList);                        
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new ConcentraSearchException("unable to parse date: " + startDate);
                    }
                }
                if (searchCriteria.equalsIgnoreCase("is earlier than")) {
                    d = "range(" + temp + ", " + startDate + ")";
                    criteriaList.add(d);
                    dateCrit.put(dateId, criteriaList);
                }
                if (searchCriteria.equalsIgnoreCase("is later than")) {
                    // Starts on the following day with an open upper end.
                    c1.add(Calendar.DATE, 1);
                    startDate = sdf.format(c1.getTime());
                    d = "range(" + startDate + " ,max)";
                    criteriaList.add(d);
                    dateCrit.put(dateId, criteriaList);
                }
                if (searchCriteria.equalsIgnoreCase("is between")) {
                    // endDate must be non-null here. A 10-character value is taken as already
                    // yyyy-MM-dd; anything else is normalised by formatDate.
                    if (endDate.length() != 10) {
                        endDate = formatDate(endDate);
                    }
                    d = "range(" + startDate + " ," + endDate + ")";                    
                    criteriaList.add(d);
                    dateCrit.put(dateId, criteriaList);
                }
            }
        }
    }

    /**
     * Method to replace white space by underscore in String Array
     * 
     * @param strArr String Array having white spaces
     * @return the String Array in which white space is replaced by underscore [_].
     */
    public static String[] replaceSpaceByUnderscore(String[] strArr) {
        String temp;
        // Elements must be non-null. A new array is returned and the input is left unchanged.
        // Example: " a b  c" gives "a_b__c".
        String[] tempArr = new String[strArr.length];
        if (strArr != null) {
            for (int i = 0; i < strArr.length; i++) {
                temp = strArr[i].trim();
                tempArr[i] = temp.replaceAll(" ", "_");
            }
        }
        return tempArr;
    }

    /**
     * Method to get cmg label from long text which has cmg acronym packed inside
     * parenthesis
     * 
     * @param cmgLabel Original with packed acronym
     * @return Array consisting of cmg acronym extracted from original.
     */
    public static String[] getCmgAcronymFromLabel(String[] cmgLabel) {
        int firstIndex = 0;
        int secondIndex = 0;
        String cmgShortLabel;

        if (cmgLabel == null || cmgLabel.length == 0) {
            return cmgLabel;
        } else {
            for (int i = 0; i < cmgLabel.length; i++) {
                if (!cmgLabel[i].trim().equals("")) {
                    // Takes the text between the first "(" and the first ")": "Name (ABC)" gives
                    // "ABC". Each non-blank element needs a "(" before a ")", or substring throws.
                    // The input array is overwritten in place, and blank elements are kept as they
                    // are.
                    firstIndex = cmgLabel[i].indexOf("(");
                    secondIndex = cmgLabel[i].indexOf(")");
                    cmgShortLabel = cmgLabel[i].substring(firstIndex + 1, secondIndex);
                    cmgLabel[i] = cmgShortLabel;
                }
            }
        }
        return cmgLabel;
    }

    /**
     * Method to get all cmg labels going against their respective acronyms
     * 
     * @param dfSession - Documentum session.
     * @return HashMap of cmg acronym to cmg label.
     * @throws DfException when execution of DFC query fails.
     * @throws DmRepositoryException when created queue execution fails.
     */
    public static HashMap getAllCmgLabel(ConcentraSession dfSession) throws DfException, DmRepositoryException {
        String acronym = new String();
        String cmgLabel = new String();
        IDfCollection results = null;
        HashMap cmgMap = new HashMap();
        try {
            String dql = "select acronym, name from c_cmg";
            results = DocbaseUtils.executeQuery(dfSession, dql, 0, "Get all cmg labels");
            // When an acronym repeats, the later row's name overwrites the earlier one.
            while (results.next()) {
                acronym = results.getString("acronym");
                cmgLabel = results.getString("name");
                cmgMap.put(acronym, cmgLabel);
            }
        } finally {
            if (results != null) {
                results.close();
            }
        }
        return cmgMap;
    }
    
    public static Object[] getCMGValues(String cmgAcronyms){
      Vector vector = new Vector();
      Object[] cmgValues = null;
      // Returns null when there is no "(" after index 0. Example: "Alpha (A), Beta (B)" gives
      // {"A", "B"}.
      int startIndex = cmgAcronyms.indexOf("(", 0);
      if(startIndex>0){
        while(startIndex > 0){

          int endIndex = cmgAcronyms.indexOf(")");
          String cmgvalue = cmgAcronyms.substring(startIndex+1, endIndex);
          vector.add(cmgvalue);
          if((endIndex+1)>=cmgAcronyms.length()){
              break;
          }
          // Cutting the string after each ")" makes the next indexOf(")") find the close paren of
          // the next pair.
          cmgAcronyms = cmgAcronyms.substring(endIndex+1);
          startIndex = cmgAcronyms.indexOf("(");
    }
    cmgValues = vector.toArray();
    }
      return cmgValues;
    }

   
    /**
     * Method to handle integer type search attributes.<br>
     * Attributes like order volume and version.<br>
     * @param integerCriteria Map receiving the criteria Vector under criteriaID
     * @param criteriaID Key under which the criteria are stored.
     * @param strValue Integer value to be searched.
     * @param searchCriteria Comparison operator.
     * @throws ConcentraSearchException Exception occurred in addIntegerValueInFQLMap
     */
    public static void addIntegerValueInFQLMap(Map integerCriteria, String criteriaID, String strValue, String searchCriteria)
                            throws ConcentraSearchException {

        if(strValue==null || strValue.trim().equals("")) return;
     
        Vector<String> criteriaList = new Vector<String>();
        String d = "";
        // The value is parsed untrimmed and outside the try, so " 5" or "x" throws
        // NumberFormatException to the caller.
        int intValue = Integer.parseInt(strValue);
        
        
        if (searchCriteria != null) {           
                               
            try {
                // Example for 5: "<" gives range(min, 5).
                if (searchCriteria.equalsIgnoreCase("<")){                    
                    d = "range(min, " + intValue + ")";
                    criteriaList.add(d);
                    integerCriteria.put(criteriaID, criteriaList);
                }
                if(searchCriteria.equalsIgnoreCase("<=")){
                    // "<=" uses the next integer as the upper bound: 5 gives range(min, 6). At
                    // Integer.MAX_VALUE the +1 wraps to Integer.MIN_VALUE.
                    intValue = intValue + 1;
                    d = "range(min, " + intValue + ")";                    
                    criteriaList.add(d);
                    integerCriteria.put(criteriaID, criteriaList);                    
                }
                if(searchCriteria.equalsIgnoreCase("=")){
                    d = Integer.toString(intValue);           
                    criteriaList.add(d);
                    integerCriteria.put(criteriaID, criteriaList);
                }
                if(searchCriteria.equalsIgnoreCase(">=")){                                        
                    d = "range(" + intValue + " ,max)";
                    criteriaList.add(d);
                    integerCriteria.put(criteriaID, criteriaList);
                    
                }
                if(searchCriteria.equalsIgnoreCase(">")){
                    // ">" uses the next integer as the lower bound: 5 gives range(6,max), while
                    // ">=" keeps 5. An unrecognised operator stores nothing.
                    intValue = intValue + 1;
                    d = "range(" + intValue + ",max)";                    
                    criteriaList.add(d);
                    integerCriteria.put(criteriaID, criteriaList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }                        
        } 
    }

    /**
     * Method to extract the product Ids from product and category group Ids
     * 
     * @param groupIds String array containing default group IDs
     * @param cpgIds Vector receiving the category group IDs
     * @return Array of String type holding prodIds extracted from the prefixed
     *         string array
     */
    
    public static String[] getPmoidsFromGroupIds(String[] groupIds, Vector<String> cpgIds) {
        String prodId = null;       
        List<String> prodIds = new ArrayList<String>();
        
        for (int j = 0; j < groupIds.length; j++) {
            prodId = groupIds[j];            
            // Drops everything through the first "_"; IDs without "_" are used whole. Example:
            // "x_00123" goes to cpgIds and "x_456" is returned as "456". cpgIds must be non-null
            // and is appended to, never cleared.
            int  index = prodId.indexOf("_");
            if (index != -1) {
                prodId = prodId.substring(index + 1);
            }
            if (prodId.startsWith("00")) {                
                cpgIds.add(prodId);
            } else {                
                prodIds.add(prodId);
            }
        }        
        return (String[])prodIds.toArray(new String[0]);
    }
    
    /**
     * Splits the user's free text keywords on spaces into a comma separated
     * string, keeping double quoted phrases together.
     * @param tempUserKeywordStr keywords entered by the user
     * @return comma separated keywords
     */
    public static String freeTextSearchKeywordMassager(String tempUserKeywordStr) {
       
        // Example: a b "c d" e gives "a,b,c d,e".
        StringBuffer massagedKeywordStr = new StringBuffer();
        if (tempUserKeywordStr == null || "".equals(tempUserKeywordStr))
            return massagedKeywordStr.toString();

        int dqFirstIndex = 0;
        int dqSecondIndex = 0;
        String headStr;
        String intermediateStr;
        String strArr[],tailStrArr[],headStrArr[];
        
        int i = 0;
        // Each pass consumes the words before a quote, or one quoted phrase, or the remaining
        // text. The loop ends by break or when nothing is left.
        while(tempUserKeywordStr.length()>0){
            tempUserKeywordStr = tempUserKeywordStr.trim();
            dqFirstIndex = tempUserKeywordStr.indexOf("\"");

            if (dqFirstIndex < 0) {
                strArr = tempUserKeywordStr.split(" ");
                int j = 0;
                for (; j < strArr.length - 1; j++) {                    
                    massagedKeywordStr.append(strArr[j]).append(",");
                }
                massagedKeywordStr.append(strArr[j]);
                break;
                
            } else if (dqFirstIndex != 0) {
                headStr = tempUserKeywordStr.substring(0, dqFirstIndex).trim();
                headStrArr = headStr.split(" ");
                int j = 0;
                for (; j < headStrArr.length; j++) {                    
                    massagedKeywordStr.append(headStrArr[j]).append(",");
                }
                tempUserKeywordStr = tempUserKeywordStr.substring(dqFirstIndex);                
            } else {
                // The opening quote is dropped. Without a closing quote the rest is split as plain
                // words: "c d gives "c,d".
                tempUserKeywordStr = tempUserKeywordStr.substring(dqFirstIndex + 1);
                dqSecondIndex = tempUserKeywordStr.indexOf("\"");
                
                if (dqSecondIndex < 0) {
                    tailStrArr = tempUserKeywordStr.split(" ");
                    int j = 0;
                    for (; j < tailStrArr.length-1; j++) {                        
                        massagedKeywordStr.append(tailStrArr[j]).append(",");
                    }
                    
                    massagedKeywordStr.append(tailStrArr[j]);
                    break;
                } else {

                    intermediateStr = tempUserKeywordStr.substring(0, dqSecondIndex);
                    tempUserKeywordStr = tempUserKeywordStr.substring(dqSecondIndex + 1);
                    // A comma is added only if text remains after the closing quote.
                    if (tempUserKeywordStr.length() > 0) {                        
                        massagedKeywordStr.append(intermediateStr).append(",");
                    } else {
                        massagedKeywordStr.append(intermediateStr);
                        break;
                    }
                }
            }
            i++;
        }

        return massagedKeywordStr.toString();
    }
    
    
    public static void setFastSupportedContentClass() {
        // An empty Vector is installed before the property is read, so a missing or empty property
        // leaves it empty rather than null, and the getter will not reload it.
        String tempString = PropertiesLoader.getProperty("FAST_SUPPORTED_CONTENT_CLASS");
        String tokenArr[];
        fastSupportedContentClass = new Vector<String>();
        if (tempString == null || tempString.equals("")) {
            return;
        }
        StringTokenizer st = new StringTokenizer(tempString.trim(), ",", false);
        tokenArr = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            tokenArr[i] = st.nextToken();
            tokenArr[i] = tokenArr[i].trim();
            fastSupportedContentClass.add(tokenArr[i]);
            i++;
        }
    }
    
    /**
     * Loads once, on the first call. Later property changes are seen only if
     * setFastSupportedContentClass is called again.
     */
    public static Vector getFastSupportedContentClass() {
        if (fastSupportedContentClass == null) {
            setFastSupportedContentClass();
        }
        return fastSupportedContentClass;
    }
    
    /**
     * Method to extract the product line code from each element.
     * Each element is like: [code] - [label]; the text before " -" is returned.
     * @param productLines The product line entries
     * @return The product line codes
     */   
    public static String[] getProductLineCode(String[] productLines){
      String[] prodLn = new String[productLines.length];
      if(productLines!=null && productLines.length>0){
        for(int j=0;j<productLines.length;j++){
          // Keeps the text before the first "-" minus the character just before it, then trims:
          // "ABC - Label" gives "ABC". Every element must have "-" at index 1 or later.
          prodLn[j] = productLines[j].substring(0,productLines[j].indexOf("-")-1).trim();
        }
      }
      return prodLn;
    }
    
    /**
     * Takes input as Object[], each value as <pmoid>.<componentname>:<PN>
     * Parses the input and checks existence of PN and if absent adds empty string.
     * @param compArray
     * @return Vector containing 3-element String array : pmoid, componentname, PN
     */
    public static Vector getDisplayableComponent(Object[] compArray){
      Vector compVec = new Vector();
      String[] tempArray=new String[0];
      for(int counter=0; counter<compArray.length; counter++){
        String[] tempArray2 = new String[3]; 
        // Example: "123.comp:PN1" gives {"123","comp","PN1"}, and "123.comp" gives
        // {"123","comp",""}. Only the first two dot-separated parts are read, so "1.a.b:c" gives
        // {"1","a",""}. Each element needs text after a ".", or nextToken throws.
        StringTokenizer stringTokenizer = new StringTokenizer(compArray[counter].toString(),".");
        tempArray2[0] = stringTokenizer.nextToken();
        tempArray = stringTokenizer.nextToken().split(":");
        tempArray2[1] = tempArray[0];
        if(tempArray.length > 1){
          tempArray2[2] = tempArray[1];
        } else {
          tempArray2[2] = "";
        }
        compVec.add(tempArray2);
      }
      return compVec;
    }
    
    /**
     * This method will take a yyyy-M-d date and convert it to yyyy-MM-dd
     * @param st
     * @return date in yyyy-MM-dd format
     */
    private static String formatDate(String st){
      // Parses with the same hyphen rules and lenient rollover as addDateInFQLMap: a month of 3
      // and a day of 5 become "03" and "05".
      int firstHyp = st.indexOf("-");
      int lastHyp = st.lastIndexOf("-");
      Calendar c1 = null;
      c1 = Calendar.getInstance();
      
      int y = Integer.parseInt(st.substring(0, 4));
      int m = Integer.parseInt(st.substring(firstHyp + 1, lastHyp));
      int d = Integer.parseInt(st.substring(lastHyp + 1));
      c1.set(y, m - 1, d);
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
      st = sdf.format(c1.getTime());
      return st;
    }
    
    /**
     * Replaces line breaks with commas and collapses double commas
     * @param tempString
     * @return formatted string
     */
    public static String formatString(String tempString){       
      // Only CRLF pairs become commas; a lone "\n" is kept.
      tempString = tempString.replaceAll("\r\n",",");
      // This is a single non-overlapping pass, so ",,,," becomes ",," rather than ",".
      tempString = tempString.replaceAll(",,",",");
      return tempString;
    }

}
