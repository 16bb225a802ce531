package com.hp.cks.concentra.core.property;

import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.FASTUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;

/**
 * This class loads the plaintext constants properties file (constant.properties)
 */
public class ActivePropertiesReader extends BasePropertiesReader implements IPropertiesReader, FileChangeListener {

    /**
     * One static listener shared by every instance; each call to setCheckPeriod registers this
     * same object with the FileMonitor.
     */
    private static PropsLoaderListener changeListener = new PropsLoaderListener(); //listener that reloads the properties when the properties file changes
    private static long checkPeriod;  //number of milliseconds between checks of the properties file
    /**
     * Serves as the "already loaded" flag: while it is null, the next readProperties call reads
     * the file again.
     */
    static Properties newProps = null;

    public ActivePropertiesReader() {
        // DEF_PROPS_FILE_NAME is a static field of BasePropertiesReader, so this assignment is
        // seen by every reader.
        DEF_PROPS_FILE_NAME = "constant.properties";
    }

    /**
     * Loads the plaintext properties file.
     *
     * The file is only read while no properties have been buffered yet;
     * later calls return the properties already loaded.
     */
    public synchronized Properties readProperties() {
        try {
            // load properties from properties file; insert values into props Table
            if (newProps == null) {
                newProps = new Properties();
                String s = propsPath.getPropsPath(DEF_PROPS_FILE_NAME);
                InputStream in = new FileInputStream(s);
                newProps.load(in);
                in.close();
                // props gets a fresh table instead of being filled in place, so anyone holding the
                // old table keeps the old values.
                props = new Properties();
                props.putAll(newProps);

                int cp;
                try {
                    // A missing CHECK_PERIOD also lands in the default, because parseInt(null)
                    // throws NumberFormatException.
                    cp = Integer.parseInt(props.getProperty("CHECK_PERIOD"));
                } catch (NumberFormatException nfe) {
                    // 360000 ms is 6 minutes.
                    cp = 360000;  //every 6 minutes by default
                }
                // Registration runs on every actual file read, so each reload registers the
                // listener again.
                setCheckPeriod(cp);
            }
        } catch (Exception e) {
            // Clearing newProps makes the next call retry the file. props keeps the previous
            // table, or null at startup, and a null return makes the factory discard this reader.
            newProps = null;
        }

        return props;
    }

    /**
     * Rereads the plaintext properties file through a new reader and
     * replaces the shared properties table with the result.
     * @return the reloaded properties
     */
    public static Properties reloadProperties() {
        System.out.println("Reload Active Props...");
        // Without this reset, the new reader would return the buffered table instead of rereading
        // the file.
        newProps = null;
        IPropertiesReader reader = PropertiesReaderFactory.create("com.hp.cks.concentra.core.property.ActivePropertiesReader");
        if (reader != null) {
            // The factory has already read the file, so newProps is set and this call only returns
            // the loaded table.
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
     * Sets the length of time in between checks of the properties file (in milliseconds)
     * and registers the file change listener with the FileMonitor.
     */
    public synchronized static void setCheckPeriod(long t) {
        checkPeriod = t;
        try {
            //add the properties file to the list of files which will trigger a property reload if they're changed
            FileMonitor.getInstance().addFileChangeListener(changeListener, getPath(DEF_PROPS_FILE_NAME), checkPeriod);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void fileChanged(String filename) {
        SessionLog.log("Properties file has been changed.  Reloading...", 1, null, "PropertiesLoader");
        reloadProperties();
        FASTUtil.setFastSupportedContentClass();
    }

    private static class PropsLoaderListener implements FileChangeListener {

        /**
         * Implementation of the Observer interface for the FileMonitor mechanism.
         * This will be called when the properties file has been changed; this will
         * reload all of the properties and the file types supported by FAST.
         */
        public void fileChanged(String s) {
            SessionLog.log("Properties file has been changed.  Reloading...", 1, null, "PropertiesLoader");
            reloadProperties();
            FASTUtil.setFastSupportedContentClass();
        }
    }
}
