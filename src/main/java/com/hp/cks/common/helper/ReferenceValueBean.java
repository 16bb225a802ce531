package com.hp.cks.common.helper;

/**
 * Represents a single List Value for generation of html drop-down
 * lists. An existing DfCollection or other Vector of objects can be
 * turned into a list of Lists by converting them to
 * ReferenceValueBeans.
 * @see ReferenceListBean
 * @see ValueBean
 * @see ListBean
 */
public final class ReferenceValueBean extends ValueBean {
    /**
     * Creates a new ReferenceValueBean object (for displaying
     * in a drop-down menu list).
     * 
     * @param label the tag value used in the drop down list.
     * @param val   the actual value used by the list when the item is selected.
     */
    public ReferenceValueBean(String label, String val) {
        // pair1 holds the val and pair2 the label, the reverse of the argument order.
        pair2 = label;
        pair1 = val;
    }

    /**
     * Creates a new ReferenceValueBean object (for displaying
     * in a drop-down menu list), specifically including the status of the
     * ReferenceValueBean as well.
     *
     * @param label the tag value used in the drop down list.
     * @param val   the actual value used by the list when the item is selected.
     * @param status status for object.
     * 
     */
    public ReferenceValueBean(String label, String val, String status) {
    	// Unlike the two-argument form, this one also sets the status that getActiveValues and
    	// getInactiveValues test.
    	pairStatus = status;
        pair2 = label;
        pair1 = val;
    }

	@Override
	public String getStatus() {
        return pairStatus ;
    }
    
	@Override
	public void setStatus(String status) {
        pairStatus = status;
    }
	
	public String getVal() {
        return pair1;
    }

    public void setVal(String val) {
        pair1 = val;
    }

    public String getLabel() {
        return pair2;
    }

    public void setLabel(String label) {
        pair2 = label;
    }

    public String getOption() {
        return pair2option;
    }

    /**
     * Uses the pair2option slot, which RelationshipValueBean uses for the child name.
     */
    public void setOption(String option) {
        pair2option = option;
    }

 
} //***************  END CLASS
