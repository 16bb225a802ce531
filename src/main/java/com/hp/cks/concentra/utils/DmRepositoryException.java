/*
 * Checked exception that DateOps.compareDates throws when reparsing a date without its time fails.
 */
package com.hp.cks.concentra.utils;

public class DmRepositoryException extends Exception {
    public DmRepositoryException() {
        super();
    }

    public DmRepositoryException(String msg) {
        super(msg);
    }
}
