package com.hp.cks.concentra.core.property;

import com.hp.cks.concentra.core.session.SessionLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Properties;

import javax.crypto.SecretKey;

/**
 * This class loads properties from this Application's secure property files.
 * The plaintext properties file is loaded first, then the properties from the
 * DES encrypted properties file are added, overriding plaintext values with the
 * same keys. The decryption key is read from a serialized key file.
 * <br/><br/>
 * If the key or the encrypted properties cannot be read, no new properties
 * are loaded.
 */
public class SecurePropertiesReader extends BasePropertiesReader implements IPropertiesReader, FileChangeListener {
     /**
      * Both files are resolved through propsPath, the same way as the plaintext file.
      */
     private static final String CRYPT_KEY_FILE = "homer.dat";
     private static final String CRYPT_PROPS_FILE_NAME = "concentra.dat";

    private static PropsLoaderListener changeListener = new PropsLoaderListener(); //listener that reloads the properties when the properties file changes
    private static long checkPeriod;  //number of milliseconds between checks of the properties file
    /**
     * Unlike ActivePropertiesReader, readProperties never checks this field, so every call rereads
     * all three files.
     */
    static Properties newProps = null;

    /**
     * Loads the secure properties file.  In addition to loading the properties
     * from the value placeholder file, it also loads the minimum constants
     * secured values from the binary files, if they are found.
     */
    public synchronized Properties readProperties() {
        try {
            // 1: load key
             ObjectInputStream keyois =
                  new ObjectInputStream(new FileInputStream(propsPath.getPropsPath(CRYPT_KEY_FILE)));
               // The key file must hold a serialized SecretKey. Any other class gives a
               // ClassCastException, which is not caught here.
               SecretKey key = (SecretKey) keyois.readObject();
              keyois.close();


             // 2: decrypt property file
               DESEncrypter decrypter = new DESEncrypter(key);
               ByteArrayOutputStream bos = new ByteArrayOutputStream();
               // Decryption runs before the plaintext file is touched, so a missing key or
               // encrypted file stops the load before anything changes.
               decrypter.decrypt(new FileInputStream(propsPath.getPropsPath(CRYPT_PROPS_FILE_NAME)), bos);

               // load the plaintext properties first
               newProps = new Properties();
               newProps.load(new FileInputStream(propsPath.getPropsPath(DEF_PROPS_FILE_NAME)));
               System.out.println(">>Loaded properties from " + DEF_PROPS_FILE_NAME + ". Props table contains " + Integer.toString(newProps.size()) + " entries.");

               // add properties from the encrypted properties file
               newProps.load(new ByteArrayInputStream(bos.toByteArray()));
               bos.close();
               System.out.println(">>Loaded secure properties. Props table contains " + Integer.toString(newProps.size()) + " entries.");
               decrypter = null;
               // props is swapped only after both loads succeed. On failure the previous table
               // stays and is returned.
               props = new Properties();
			   props.putAll(newProps);

               int cp;
                try {
                    cp = Integer.parseInt(props.getProperty("CHECK_PERIOD"));
                } catch (NumberFormatException nfe) {
                    // 0 turns off file monitoring in setCheckPeriod. It also applies when
                    // CHECK_PERIOD is missing.
                    cp = 0;  //no check period by default
                }
                setCheckPeriod(cp);

        } catch (ClassNotFoundException ex) {
            System.err.println("WARNING: Could not read key object. Cannot engage secure operating mode. [" + ex + "]");
        } catch (IOException ex) {
        }

        // An IOException, including a missing file, is dropped silently. A null result at startup
        // makes the factory fall back to the plaintext reader.
        return props;
    }

    /**
     * Rereads the secure properties through a new reader and
     * replaces the shared properties table with the result.
     * @return the reloaded properties
     */
    public static Properties reloadProperties() {
        System.out.println("Reload Active Props...");
        newProps = null;
        IPropertiesReader reader = PropertiesReaderFactory.create("com.hp.cks.concentra.core.property.SecurePropertiesReader");
        if (reader != null) {
            newProps = reader.readProperties();
        }

        if (newProps != null) {
            props = new Properties();
            props.putAll(newProps);
            SessionLog.log("Loaded properties from " + DEF_PROPS_FILE_NAME + ". Props table contains " + Integer.toString(props.size()) + " entries.", 2, null, "PropertiesLoader");
        }
        return props;
    }

    
    /**
     * Sets the length of time in between checks of the properties file (in milliseconds);
     * a positive value registers the file change listener with the FileMonitor.
     */
    public synchronized static void setCheckPeriod(long t) {
        checkPeriod = t;
        // Zero or negative periods skip registration; ActivePropertiesReader registers whatever
        // period it gets.
        if (checkPeriod > 0) {
            try {
                //add the properties file to the list of files which will trigger a property reload if they're changed
                FileMonitor.getInstance().addFileChangeListener(changeListener, getPath(DEF_PROPS_FILE_NAME), checkPeriod);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void fileChanged(String s) {
        SessionLog.log("Properties file has been changed.  Reloading...", 1, null, "PropertiesLoader");
        reloadProperties();
    }


    /**
     * Internal class that reloads properties when the file changes
     */
    private static class PropsLoaderListener implements FileChangeListener {

        /**
         * Implementation of the Observer interface for the FileMonitor mechanism.
         * This will be called when the properties file has been changed; this will
         * reload all of the properties.
         */
        public void fileChanged(String s) {
            SessionLog.log("Properties file has been changed.  Reloading...", 1, null, "PropertiesLoader");
            reloadProperties();
        }
    }
}
