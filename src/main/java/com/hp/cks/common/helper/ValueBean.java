/*
 * Holds four strings (pair1, pair2, a pair2 option and a status) with plain getters and setters.
 * All four start as null and are protected, so subclasses can also use them directly.
 */
package com.hp.cks.common.helper;

abstract class ValueBean {

    protected String pair1 = null;
    protected String pair2 = null;
    protected String pair2option = null;
    protected String pairStatus = null;


    public String getPair1() {
        return pair1;
    }

    public void setPair1(String value) {
        pair1 = value;
    }

    public String getPair2() {
        return pair2;
    }

    public void setPair2(String value) {
        pair2 = value;
    }

    public String getPair2Option() {
        return pair2option;
    }

    public void setPair2Option(String value) {
        pair2option = value;
    }

    public String getStatus() {
        return pairStatus;
    }

    public void setStatus(String value) {
        pairStatus = value;
    }


}
