package com.hp.cks.concentra.core.property;

import com.hp.cks.concentra.core.session.SessionLog;

/**
 * This class loads the application properties through a properties reader.
 * The properties files are looked up at the location given by the
 * Concentra property "concentra.props.path".
 * <br/><br/>
 * If PropertiesLoader is not able to load the properties from the secure properties
 * file, the PropertiesLoader defaults to loading the properties from the plaintext
 * properties file (if it can be found).
 * <br/><br/>
 * If PropertiesLoader is not able to load the properties from the secure properties
 * file and is not able to load the properties from the appProps file, then the
 * application will not be able to operate correctly.
 * <br/>
 * <br/>
 */
public class PropertiesLoader {
    static String DEF_PROPS_FILE_NAME = "constant.properties";
    public static String PROPS_PATH_PROP_NAME = "concentra.props.path";

    /**
     * Nothing here resets it, so the first reader that loads serves every later lookup.
     */
    protected static IPropertiesReader propsReader = null;

    /**
     * Returns property of specified key from the properties table.
     * @param key String containing the key of the property to get
     */
    public static String getProperty(String key) {
        // This check runs outside the lock; loadProperties repeats it inside so that only one
        // reader is kept.
        if (propsReader == null) {
             loadProperties();
        }
         
        if (propsReader != null) {
            // Values come from the static table in BasePropertiesReader, so reloads by either
            // reader show up here.
            return propsReader.getProperty(key);
        } else {
            // propsReader stays null after a failed load, so every later call tries to load again.
            System.out.println("Could not load properties...Reader object is NULL");
            return null;
        }    
    }

    /**
     * First, try to load the secure properties using the
     * SecurePropertiesReader class.
     *
     * If the secure properties cannot be loaded, load the plain-text
     * properties with the ActivePropertiesReader class instead.
     *
     * If neither can be loaded, report that the application properties
     * could not be loaded.
     *
     * A reader is only created while none has been set up yet.
     */
    public static synchronized void loadProperties() {
        try {
            if (propsReader == null) {
                //attempt to load the secure properties
                propsReader = PropertiesReaderFactory.create("com.hp.cks.concentra.core.property.SecurePropertiesReader");

                //if the secure properties cannot be loaded,
                //load the active properties from the plaintxt file
                if (propsReader == null) {
                    propsReader = PropertiesReaderFactory.create("com.hp.cks.concentra.core.property.ActivePropertiesReader");
                }
                if(propsReader == null){
                     System.err.println("ERROR: APPLICATION PROPERTIES COULD NOT BE LOADED.");
                }
            }
        } catch (Exception e) {
            // Any reader that is already set stays in place.
            SessionLog.log("Error loading property values (kept old values): " + e.toString(), 2, null, "PropertiesLoader");
        }
    }
}
