package com.hp.cks.common.helper;

/**
 * Represents a two-dimensional DfCollection, with any column as its
 * parent and any related column as its child column. In order to use
 * this more effectively, one column should be unique to the parent
 * and and the related column should be related to the parent.
 * 
 * @see RelationshipListBean
 */
public final class RelationshipValueBean extends ValueBean {
    /**
     * Creates a new RelationshipValueBean object.
     * 
     * @param parent tag label for parent value.
     * @param child  tag label for related child attribute.
     */
    public RelationshipValueBean (String parent, String child) {
        // pair1 holds the parent and pair2 the child, the same slots ReferenceValueBean uses for
        // val and label.
        pair1 = parent;
        pair2 = child;
    }

    /**
     * Creates a new RelationshipValueBean object.
     * 
     * @param parent tag label for parent value.
     * @param child  M_VAL for related child attribute.
     * @param childName in case child of child is used to build tree
     */
    public RelationshipValueBean (String parent, String child, String childName) {
        pair1 = parent;
        pair2 = child;
        // A non-null childName switches RelationshipListBean.getStatus to matching on child and
        // childName instead of parent and child.
        pair2option = childName;
    }

    public String getParent() {
        return pair1;
    }

    public void setParent(String parent) {
        pair1 = parent;
    }

    public String getChild() {
        return pair2;
    }

    public void setChild(String child) {
        pair2 = child;
    }

    public String getChildName() {
        return pair2option;
    }

    public void setChildName(String child) {
        pair2option = child;
    }
}
