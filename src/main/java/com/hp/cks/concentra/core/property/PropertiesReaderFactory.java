/*
 * Builds a reader from its class name and calls readProperties once, returning it only when that
 * call yields a non-null table; otherwise, or when the class cannot be loaded or instantiated,
 * returns null.
 */
package com.hp.cks.concentra.core.property;

import java.util.Properties;

/**
 * Factory class for creating IPropertiesReader instances
 *
 */
public class PropertiesReaderFactory {
    public static IPropertiesReader create(String readerClass) {
        IPropertiesReader reader = null;
        try {
            reader = (IPropertiesReader)Class.forName(readerClass).newInstance();
            Properties props = reader.readProperties();
            // A null table marks the reader unusable, so PropertiesLoader falls back to the
            // plaintext reader.
            if (props == null) {
                reader = null;
            }
        } catch (ClassNotFoundException ex) {
        } catch (IllegalAccessException ex) {
        } catch (InstantiationException ex) {
        }
        return reader;
    }
}
