package com.hp.cks.common.helper;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Contains a list of RelationshipValueBeans, representing a
 * two-dimensional array.
 * 
 * @see ValueBean
 * @see RelationshipValueBean
 * @see ListBean
 */
public final class RelationshipListBean extends ListBean {
    
	/**
	 * Creates a new RelationshipListBean object.
	 */
	public RelationshipListBean() {
    }
    
	/**
	 * Populates the list from an existing RelationshipListBean object.
	 *
	 * @param in the existing list to use.
	 */
	public void populate(RelationshipListBean in) {
        super.populate(in);
    } //***************  END populate  ***************

    
	/**
	 * Populates the list from an existing RelationshipListBean object,
	 * optionally adding a blank RelationshipValueBean to the beginning
	 * of the list.
	 *
	 * @param in the existing list to use.
	 * @param chooseValue whether to add an empty RelationshipValueBean to beginning of list.
	 */
	public void populate(RelationshipListBean in, boolean chooseValue) {
        super.populate(in, chooseValue);
    } //***************  END populate  ***************

    
	/**
	 * Populates the list by executing a query and using the related
	 * values of two parent-child columns in the specified query.
	 * 
	 * @param session the ConcentraSession used to execute query.
	 * @param  dql     DQL query to execute.
	 * @throws DfException on error executing query.
	 */
    public void populate(ConcentraSession session, String dql) throws DfException {
        populateSelf(session, dql);
    } //***************  END populate  ***************
    
   
    /**
     * Rows must carry "father" and "child" columns. Query errors are logged and not rethrown, so
     * rows read before a failure remain. The collection is closed either way.
     */
    private void populateSelf(ConcentraSession session, String dql) throws DfException {
        IDfCollection results = null;

        try {
            results = DocbaseUtils.executeQuery(session, dql, 0,
                "RelationshipListBean DQL");

            while (results.next()) {
                add(new RelationshipValueBean(results.getString("father"),
                                       results.getString("child")));
            }

        } catch (DfException e) {
            SessionLog.log("error populating RelationshipListBean: " +
                e.getMessage(), -2, session,
                getClass().getName());
        } catch (DmRepositoryException e) {
            SessionLog.log("error populating RelationshipListBean2: " +
                e.getMessage(), -2, session,
                getClass().getName());
        } finally {
            try {
                if (results != null) {
                    results.close();
                }
            } catch (DfException e) {
                SessionLog.log("error closing results in RelationshipListBean: " + 
                    e.getMessage(), -2, session,
                    getClass().getName());
            }
        }
    }
    

	/**
	 * Returns an array of parent label wich child values.
	 *
	 * @return array of parent label wich child values.
	 */
	public String[][] getRelationshipMatrix() {
        return getMatrix();
    } //***************  END getRelationshipMatrix  ***************
    

	/** Builds a two-dimensional array of the active RelationshipValueBeans in this list.
	 * @return a two-dimensional array of the active RelationshipValueBeans in this list.
	 */
	public String[][] getActiveRelationshipMatrix() {
		return getActiveMatrix();
    } //***************  END getActiveRelationshipMatrix  ***************
	

	/**
	 * Returns a Vector with all distinct parent values.
	 * @return a Vector with all distinct parent values.
	 */
	public Vector getDistinctParents() {
        Vector parentValues = new Vector();
        String parent = "";
        Iterator i = this.iterator();
        while (i.hasNext()) {
            // Load the object from the list
            RelationshipValueBean bean = (RelationshipValueBean) i.next();
            parent = bean.getParent();
            // Keeps first-seen order.
            if (parentValues.indexOf(parent) < 0) {
                parentValues.add(parent);
            }
        }
        return parentValues;
    }  //***************  END getDistincParents  ***************
	

	
    
    
	/**
	 * Returns a Vector with all distinct active parent values. 
	 * @return a Vector with all distinct active parent values.
	 */
	public Vector getactiveDistinctParents() {
        Vector parentValues = new Vector();
        String parent = "";
        String active = "A";
        String status = "";
        Iterator i = this.iterator();
        while (i.hasNext()) {
            // Load the object from the list
            RelationshipValueBean bean = (RelationshipValueBean) i.next();
            parent = bean.getParent();
            status = bean.getStatus();
            // The status must not be null. A parent whose earlier rows are inactive is still added
            // once a later row for it is active.
            if (status.equals(active) && parentValues.indexOf(parent) < 0) {
                parentValues.add(parent);
            }
        }
        return parentValues;
    }  //**************  END  getactiveDistinctParents  ***************

	/**
	 * Returns a Vector with all the child associated with the parent
	 * which is passed to the function.
	 * 
	 * @param parent value of type M_TASK.
	 * @return a Vector with all the child associated with the parent
	 *         which is passed to the function
	 */
	public Vector getChildren(String parent) {
        Vector childrenValues = new Vector();
        Iterator i = this.iterator();
        while (i.hasNext()) {
            RelationshipValueBean bean = (RelationshipValueBean) i.next();
            // The parent argument must not be null. Children are neither deduplicated nor sorted,
            // and list order is kept.
            if (parent.equals(bean.getParent())) {
                childrenValues.add(bean.getChild());
            }
        }

        return childrenValues;
    }  //***************  END getChildren  ***************
	
	/**
	 * Returns a Vector with all distinct child values of the given list. 
	 * @param relBean the list to read the child values from.
	 * @return a Vector with all distinct child values.
	 */
	public Vector getDistinctChildren(RelationshipListBean relBean) {
		Vector childValues = new Vector();
        // Reads the given list, not this one.
        Iterator i = relBean.iterator();
        while (i.hasNext()) {
            RelationshipValueBean bean = (RelationshipValueBean) i.next();
            String child = bean.getChild();
            if (childValues.indexOf(child) < 0) {
                childValues.add(child);
            }
        }

        return childValues;
    }
	
	/** Populates the list with a String value delimited by commas and
	 * single quotes, mapped out as parent, child, childName, parent, child,
	 * childName, etc.
	 *
	 * @param commaSeparatedValues string value, delimiters: "," and "'"
	 */
	public void populate(String commaSeparatedValues) {
       
		String parent = "";
        String child = "";
        String childName = "";
			
		// Same delimiters as ReferenceListBean: comma and single quote, with empty tokens skipped.
		// Tokens come in triples, e.g. "'P','C','Name'" gives one bean.
		StringTokenizer st = new StringTokenizer(commaSeparatedValues,"','");
        while (st.hasMoreElements()) {
            parent = st.nextToken();
            child = st.nextToken();
            // A token count that is not a multiple of three makes nextToken throw after the
            // earlier triples were already added.
            childName = st.nextToken();
            add(new RelationshipValueBean(parent, child, childName));
        }
    }  //***************  END populate  ***************
	
	/**
	 * Determines if a particular RelationshipValueBean is already in the
	 * list
	 *
	 * @param refBean the bean to look for (Child, Parent)
	 * @return boolean - true if found, false otherwise.
	 */
	public boolean contains(RelationshipValueBean refBean){
    	
		// Matches on child and parent only. The childName and status are ignored.
		Iterator i = this.iterator();
        while (i.hasNext()) {
            // Load the object from the list
            RelationshipValueBean bean = (RelationshipValueBean) i.next();

            // Both the Child and the Parent have to match
            if ( StringOps.compareStrings(refBean.getChild(), (((RelationshipValueBean) bean).getChild() ))
                    && StringOps.compareStrings(refBean.getParent(), (((RelationshipValueBean) bean).getParent() )) ){
              return true;
            }
        }
        return false;
    }


	/**
	 * Returns the status of bean matching the conditions defined by label and val
	 *
	 * @param label
	 * The parent to match, or the child when the bean has a childName.
	 *
	 * @param val
	 * The Child to match, or the ChildName when the bean has one.
	 * The first matching bean in the list is used.
	 *
	 * @return Returns the status of bean that matched the conditions
	 * defined by label and val. Returns an empty string when no match
	 * was found in the bean.
	 */
	public String getStatus(String label, String val){
		String result = "";
		// Null or empty arguments short-circuit to the empty result.
		if (label == null || label.length() == 0 ||
			val == null || val.length() == 0) {
			return result;
		}
		
		Iterator i = this.iterator();
        while (i.hasNext()) {
            // Load the object from the list
            RelationshipValueBean bean = (RelationshipValueBean) i.next();
            if (bean != null) {
				// A bean without a childName is matched as (parent, child). A bean with one is
				// matched as (child, childName), with its parent ignored. E.g. bean (P, C, N)
				// answers getStatus("C", "N"), not getStatus("P", "C").
				if (bean.getChildName() == null) {
					if (label.equals(bean.getParent()) &&
						val.equals(bean.getChild()))
					{
						result = bean.getStatus();
						break;
					}
				} else {
					if (label.equals(bean.getChild()) &&
						val.equals(bean.getChildName()))
					{
						result = bean.getStatus();
						break;
					}
				}
            }
        }
		
		return result;
	}
    
}  //***************  END CLASS  ***************
