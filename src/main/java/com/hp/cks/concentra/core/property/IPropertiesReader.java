package com.hp.cks.concentra.core.property;

import java.util.Properties;

/**
 * Readers are built by class name in PropertiesReaderFactory, so they need a public no-argument
 * constructor.
 */
public interface IPropertiesReader {
    /**
     * Reads the properties from the desired property source
     * and stores those properties.
     * @return - the properties read from the source
     */
    public Properties readProperties();

    /**
     * Method to return the property for the provided key value
     * @param key - the key whose value is desired
     * @return the value listed for the key in the properties
     */
    public String getProperty(String key);
}
