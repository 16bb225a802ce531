package com.hp.cks.common.helper;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Contains a collection of List values, built by combining
 * ReferenceValueBeans. Used typically to handle a collection
 * of value lists.
 * 
 * @see ValueBean
 * @see ReferenceValueBean
 * @see ListBean
 * @see RelationshipListBean
 */
public final class ReferenceListBean extends ListBean {
    /**
     * Creates an empty ReferenceListBean object.
     */
    public ReferenceListBean() {
    }
    
    /**
     * Populates the list from an already existing ReferenceListBean.
     * 
     * @param in the other ReferenceListBean from which to populate.
     */
    public void populate(ReferenceListBean in) {
        super.populate(in);
    }

    /**
     * Populates the list from an already existing ReferenceListBean,
     * optionally adding an empty value to the beginning of the list.
     * 
     * @param in the other ReferenceListBean to populate from.
     * @param chooseValue whether to add an empty value at the beginning of the list.
     */
    public void populate(ReferenceListBean in, boolean chooseValue) {
        super.populate(in, chooseValue);
    }

    /**
     * Populates the list from an IDfCollection object, optionally adding
     * an empty value to the beginning of the list, and optionally providing
     * a column names specifies from which to retrieve a secondary "option" value
     * for each tag/label value.
     *
     * @param session        session to use to populate list.
     * @param dql            DQL query string to use to retrieve results.
     * @param chooseValue    add an extra empty label/val at beginning of list.
     * @param optionalColumn column name specified to use a secondary value
     *                       to display for a tag/label.
     */
    public void populate(ConcentraSession session, String dql, boolean
        chooseValue, String optionalColumn) {
        populateSelf(session, dql, chooseValue, optionalColumn);
    }  //***************  END populate  ***************

    /**
     * Populates the list from an IDfCollection object, optionally
     * adding an empty value to beginning of list.
     *
     * @param session     session to use to populate list.
     * @param dql         DQL query string to use to retrieve results.
     * @param chooseValue add an extra empty label/val at beginning of list.
     */
    public void populate(ConcentraSession session, String dql, boolean chooseValue) {
        populateSelf(session, dql, chooseValue);
    }  //***************  END populate  ***************


    /**
     * Fills the list from a query whose rows carry "label" and "val" columns, plus the named
     * option column when one is given. Failures are logged rather than thrown, so the list may end
     * up partly filled. The collection is closed either way.
     */
    private void populateSelf(ConcentraSession session, String dql, boolean
        chooseValue, String optionColumnName) {

        IDfCollection results = null;

        try {
            results = DocbaseUtils.executeQuery(session, dql, 0,
                "ReferenceListBean DQL");

            // Stays empty when no option column name is given, so every row then takes the plain
            // label branch.
            String newColumn = "";
            if (chooseValue) {
                // This entry is added only after the query has run, so a failing query leaves the
                // list without it. Its val is empty, so getLabel("") finds this entry.
                add(new ReferenceValueBean("Choose Value...", ""));
            }

            while (results.next()) {
                // Set afresh on each row when a column name is given, so one row's option never
                // carries into the next.
                if ( optionColumnName != null && optionColumnName.length()>0) {
                    newColumn = results.getString(optionColumnName);
                } 
                
                // The equals call is reached only with a non-empty newColumn, which requires a
                // non-empty column name, so it cannot be null here. A "label_suffix" column is
                // folded into the label, e.g. "Printer" and "old" give "Printer (old)". Any other
                // column is kept as the option instead.
                if ( newColumn != null && newColumn.length()>0 && optionColumnName.equals("label_suffix") ) {
                   // Put the label suffix in parentheses after the label
                   add(new ReferenceValueBean(results.getString("label") + " (" + newColumn + ")",
                                             results.getString("val")));
                } else if ( newColumn != null && newColumn.length()>0 ) {
	                //use option value
	                ReferenceValueBean ref = new ReferenceValueBean(results.getString("label"),
                                                             results.getString("val"));
	                ref.setOption(newColumn);
	                add(ref);
                } else {
                   //use label
                   add(new ReferenceValueBean(results.getString("label"),
                                             results.getString("val")));
                }
            }                                     
        } catch (Exception e) {
            SessionLog.log("error populating reference bean: " + e.toString(),
                -2, session, getClass().getName());  
        } finally {
            try {
                if (results != null) {
                    results.close();
                }
            } catch (DfException e) {
                SessionLog.log("error closing results in ReferenceListBean: " +
                    e.getMessage(), -2, session,
                    getClass().getName());
            }
        }
    }

    /**
     * Same as the four-argument form, but it always tries the "label_suffix" column.
     */
    private void populateSelf(ConcentraSession session, String dql, boolean
        chooseValue) {
        IDfCollection results = null;

        try {
            results = DocbaseUtils.executeQuery(session, dql, 0,
                "ReferenceListBean DQL");

            if (chooseValue) {
                add(new ReferenceValueBean("Choose Value...", ""));
            }

            while (results.next()) {
            	// Get the label suffix if it's there in the result set
                String labelSuffix = null;
                // Caught per row, so a missing column costs only the suffix, not the whole load.
                try {
                   labelSuffix = results.getString("label_suffix");
                }
                catch (DfException e) {
                   // The column may be absent from the result set
                }
                
                // Create the ReferenceValueBean based on the label suffix or not
                if ( labelSuffix != null && labelSuffix.length()>0 ) {
                   // Put the label suffix in parentheses after the label
                   add(new ReferenceValueBean(results.getString("label") + " (" + labelSuffix + ")",
                                             results.getString("val")));
                } else {
                   // Don't use the label suffix
                   add(new ReferenceValueBean(results.getString("label"),
                                             results.getString("val")));
                }
                
            }                                     
        } catch (Exception e) {
            // Errors are logged and swallowed, and rows read before the failure stay in the list.
            SessionLog.log("error populating reference bean: " + e.toString(),
                -2, session, getClass().getName());  
        } finally {
            try {
                if (results != null) {
                    results.close();
                }
            } catch (DfException e) {
                SessionLog.log("error closing results in ReferenceListBean: " +
                    e.getMessage(), -2, session,
                    getClass().getName());
            }
        }
    }

    /** 
     * Populates the list with a comma/delimiter-separated String value,
     * as: M_LABEL, M_VAL, M_LABEL, M_VAL, etc.
     * 
     * @param commaSeparatedValues String value with M_LABEL-M_VAL allternating.
     */
    public void populate(String commaSeparatedValues) {
        // The delimiter set is the two characters comma and single quote, and empty tokens are
        // skipped. So "'Red','R','Blue','B'" yields (Red, R) and (Blue, B).
        StringTokenizer st = new StringTokenizer(commaSeparatedValues,"','");

        String label = "";
        String val = "";
        while (st.hasMoreElements()) {
            label = st.nextToken();
            // Tokens are read in pairs. An odd count makes this nextToken throw
            // NoSuchElementException after the earlier pairs were already added.
            val = st.nextToken();
            add(new ReferenceValueBean(label,val));
        }
    }

    /** Populates the list with a String array, using an identical
    * m_label and m_val as in the String array. Sorts the array by default.
    * 
    * @param arrayValues String array to populate from.
    */
    public void populate(String[] arrayValues) {
        populate(arrayValues, true);
    }
    
    /**
     * Populates the list from a String array, using an identical
     * m_label and m_val as in the String array. Sorts the incoming
     * array only if sort=true.
     *
     * @param arrayValues String array to populate from.
     * @param sort should sort input array.
     */
    public void populate(String[] arrayValues, boolean sort) {
        String label = "";
        String val = "";

        if (sort) {
            // Sorts the caller's array in place, in case-sensitive natural order. A null element
            // makes the sort throw.
            Arrays.sort(arrayValues);
        }
        
        for (int x = 0; x < arrayValues.length; x++) {
            label = arrayValues[x];
            val = arrayValues[x];
            add(new ReferenceValueBean(label,val));
        }
    }

    /** 
     * Populates the list with two string arrays, one of the labels and one
     * of the related m_vals
     * 
     * @param arrayLabels String array of labels to populate from.
     * @param arrayValues String array ov M_VALs.
     */
    public void populate(String[] arrayLabels, String[] arrayValues) {
        String label = "";
        String val = "";

        // The bound comes from arrayValues, so arrayLabels must be at least as long. Extra labels
        // are ignored.
        for (int x = 0; x < arrayValues.length; x++) {
            label = arrayLabels[x];
            val = arrayValues[x];
            add(new ReferenceValueBean(label,val));
        }
    }

    /** Builds a label for a given val.
     * @param val the val for which the label must be found.
     * @return the label that corresponds with the given val.
    */
    public String getLabel(String val) {
        // An empty result means no match or a null val. A match whose label is empty looks the
        // same.
        String result = "";
        if (val != null) {
            Iterator i = this.iterator();
            while (i.hasNext()) {
                // Load the object from the list
                ReferenceValueBean bean = (ReferenceValueBean) i.next();
                if (bean != null) {
                    // The first bean with this val wins, and later duplicates are never reached.
                    if (val.equals(bean.getVal())) {
                        result = bean.getLabel();
                        break;
                    } 
                }
            }
        }
        return result;
    }

    /** Builds a val for a given label.
     * @param label the label for which the val must be found.
     * @return the val that corresponds with the given M_LABEL.
    */
    public String getVal(String label) {
        String result = "";
        if (label != null) {
            Iterator i = this.iterator();
            while (i.hasNext()) {
                // Load the object from the list
                ReferenceValueBean bean = (ReferenceValueBean) i.next();
                if (bean != null) {
                    // The first bean with this label wins, even when labels repeat with different
                    // vals.
                    if (label.equals(bean.getLabel())) {
                        result = bean.getVal();
                        break;
                    }
                }
            }
        }
        return result;
    }
    
    
    
    /** Builds a status for a given label.
     * @param label the label for which the status must be found.
     * @return the status that corresponds with the given M_LABEL.
    */
    public String getStatus(String label) {
        String result = "";
        if (label != null) {
            Iterator i = this.iterator();
            while (i.hasNext()) {
                // Load the object from the list
                ReferenceValueBean bean = (ReferenceValueBean) i.next();
                if (bean != null) {
                    if (label.equals(bean.getLabel())) {
                        result = bean.getStatus();
                        break;
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Returns a matrix for the given collection object. The first column
     * contains the m_labels, the second column contains the
     * related m_vals.
     *
     * @return matrix for the given collection object, with
     * col0=m_labels (tag values) and col1=m_vals 
     */
    public String[][] getReferenceListMatrix() {
        return getMatrix();
    }


    /**
     * Returns a Vector with all the M_VAL values.
     * @return a Vector with all the M_VAL values
     */
    public Vector getDistinctVals() {
        Vector values = new Vector();
        
        Iterator i = this.iterator();
        while (i.hasNext()) {
            // Load the object from the list
            ReferenceValueBean bean = (ReferenceValueBean) i.next();
            String val = bean.getVal();
            // Keeps first-seen order. Vector.indexOf compares with equals and accepts null.
            if (values.indexOf(val) < 0) {
                values.add(val);
            }
        }
        
        return values;
    }  //***************  END getDistinctVals  ***************


    /**
     * Returns a String array with the label as well as the m_vals.
     * @return a String array with the label as well as the m_vals
     */
    public String[] getAllDetails() {
        Vector details = new Vector();

        Iterator i = this.iterator();
        while (i.hasNext()) {
            // Load the object from the list
            ReferenceValueBean bean = (ReferenceValueBean) i.next();
            String label = bean.getLabel();
            String val = bean.getVal();
            if (details.indexOf(val) < 0) {
                // Each entry is label and val joined by a comma, e.g. "Red,R".
                details.add(label +"," +val);
            }

        }

        return StringOps.vectorToStringArray(details);
    }  //***************  END getAllDetails  ***************

    /**
     * Returns a ReferenceListBean with all the active values.
     * @return Returns a ReferenceListBean with all the active values.
     */
    public ReferenceListBean getActiveValues() {

        ReferenceListBean values = new ReferenceListBean();
        
        Iterator i = this.iterator();
        while (i.hasNext()) {
            // Load the object from the list
            ReferenceValueBean bean = (ReferenceValueBean) i.next();
            String status = bean.getStatus();
            // The status must not be null, and only exactly "A" counts as active. The same bean
            // objects are shared with the new list, not copied.
            if (status.equals("A")) {
                values.add(bean);
            }
        }
        
        return values;
    }

    /**
     * Returns a ReferenceListBean with all the inactive values.
     * @return Returns a ReferenceListBean with all the inactive values.
     */
    public ReferenceListBean getInactiveValues() {

        ReferenceListBean values = new ReferenceListBean();
        
        Iterator i = this.iterator();
        while (i.hasNext()) {
            // Load the object from the list
            ReferenceValueBean bean = (ReferenceValueBean) i.next();
            String status = bean.getStatus();
            // Any status other than "A", including an empty one, counts as inactive. A null status
            // throws.
            if (! status.equals("A")) {
                values.add(bean);
            }
        }
        
        return values;
    }
    
    /**
     * Determines if a particular ReferenceValueBean is already in the list
     * @param refBean the bean to look for (Val, Label)
     * @return boolean - true if found, false otherwise.
     */
    public boolean contains(ReferenceValueBean refBean){
    	
    	// Matches on val and label only. Option and status are ignored.
    	Iterator i = this.iterator();
        while (i.hasNext()) {
            // Load the object from the list
            ReferenceValueBean bean = (ReferenceValueBean) i.next();
            
            // Both the Val and the Label have to match
            if ( StringOps.compareStrings(refBean.getVal(), (((ReferenceValueBean) bean).getVal() ))
                    && StringOps.compareStrings(refBean.getLabel(), (((ReferenceValueBean) bean).getLabel() )) ){
                return true;
            }
    	}   
    	return false;
    }
    
    
    /**
     * Add ReferenceListBean item to a fixed place in ReferenceListBean
     * @param refBean The refBean to add on a fixed place in list.
     */
    public void addSorted(ReferenceValueBean refBean)
	{
		// If empty just add the element
		if (this.size() == 0)
			addElement(refBean);
		else
		{
			// Get the actual label, this item has to inserted
	    	String label = refBean.getLabel();

	    	int i;
	    	for (i = 0; i < this.size(); i++) {		
	    		// Inserts before the first label that sorts after the new one, ignoring case, so
	    		// equal labels land after existing ones. E.g. "banana" into [apple, Cherry] goes
	    		// to index 1. The new label must not be null here.
	    		if (label.compareToIgnoreCase((((ReferenceValueBean) this.elementAt(i)).getLabel())) < 0) {
					insertElementAt(refBean, i);
	                break;
				}
	        }

	    	// True only when no insert happened, since an insert grows the list past i.
	    	if (i == this.size()) {
                addElement(refBean);
            }
		}

	}
    
    
    /**
     * Creates a new ReferenceListBean, sorted by label, from the active values of the
     * given list that also appear in the first column of the categorization matrix.
     * If no value matches, the given list is returned unchanged.
     * @param listBean			ReferenceListBean
	 * @param categorizationValues			two-dimensional matrix
     * @return ReferenceListBean		ReferenceListBean containing the applicable categorization values
     */
    public ReferenceListBean removeNonApplicableValues(ReferenceListBean listBean, String[][] categorizationValues){
    	ArrayList tmpArray = new ArrayList();
    	ReferenceValueBean val = null;
    	String applicableValues = null;
    	String userTask = "";
    	String status = "";
       
    	// Reads listBean only, and this list is left untouched.
    	for (int i = 0; i< listBean.size();i++){
        	// getPair1 is the bean's val, which is matched against the first column of each matrix
        	// row. Every row needs at least one column.
        	userTask = ((ReferenceValueBean) listBean.elementAt(i)).getPair1();
        	status = ((ReferenceValueBean) listBean.elementAt(i)).getStatus();
        	if (status != null && status.equals("A"))
        	{
	        	for(int j=0;j<categorizationValues.length;j++){
	        		if (StringOps.compareStrings(userTask, categorizationValues[j][0]))
	        		{
	        			// Stores the matrix value, not the bean, so result beans get label and val
	        			// both set to it with status "A". Two beans with the same val add it
	        			// twice.
	        			tmpArray.add(categorizationValues[j][0]);
	        			break;
	        		}
	        	}
        	}
        	
        }
    	
        // With no match, the caller's own list object comes back, inactive values included.
        if(!tmpArray.isEmpty()){
        	listBean = new ReferenceListBean();
        	Iterator itr = tmpArray.iterator();
            while(itr.hasNext()){
                applicableValues = (String)itr.next();
                val = new ReferenceValueBean(applicableValues,applicableValues,"A");
                listBean.addSorted(val);
            }
        }
       return listBean;
    }


}   //***************  END CLASS  ***************
