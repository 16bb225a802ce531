package com.hp.cks.concentra.core.property;

/**
 * FileChangeListener Interface
 * Implement this interface to add file change listening support to concentra applications
 */
public interface FileChangeListener {

    /**
     * The implementations shown ignore the argument and reload their own files.
     */
    public void fileChanged(String path);

}
