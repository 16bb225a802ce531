package com.hp.cks.concentra.core.property;

import java.io.File;
import java.util.Properties;

/**
 * Abstract class that stores the props path
 * information needed by the properties readers
 */
public abstract class BasePropertiesReader implements IPropertiesReader {
    /**
     * These fields are static and shared by all subclasses, so whichever reader writes last wins.
     */
    static String DEF_PROPS_FILE_NAME = "constant.properties";
    static String PROPS_PATH_PROP_NAME = "concentra.props.path";
    /**
     * The single table that both readers replace and getProperty reads; it stays null until a load
     * succeeds.
     */
    static Properties props = null;

    static SafePropsPath propsPath = new SafePropsPath();

    public static String getPath(String fileName) {
        return propsPath.getPropsPath(fileName);
    }

    /**
     * Returns property of specified key from the properties table.
     * @param key a String containing the key of the property to get
     */
    public synchronized String getProperty(String key) {
        // A missing key and a table that was never loaded both give null.
        if (props != null) {
            return props.getProperty(key);
        } else {
            return null;
        }

    }

    /**
     * internal helper class that resolves the location
     * of the concentra properties files
     */
    static class SafePropsPath {
        private File f = null;

        SafePropsPath() {
        }

        /* Retrieve properties path, resolving it on every call. */
        String getPropsPath(String propsFileName) {
            // The path is resolved again on each call, so a changed concentra.props.path takes
            // effect on the next lookup.
            init(propsFileName);
            return f.getAbsolutePath();
        }

        /* Initialize the properties path. */
        private void init(String propsFileName) {
            boolean failed = true;

            String path = System.getProperty(PROPS_PATH_PROP_NAME);
            String err = null;
            try {
                // check if concentra.props.path property set; if so, use props
                // located at that path. otherwise, use the props file relative to the working directory.
                if ((path != null) && (path.length() > 0)) {
                    f = new File(path);
                    // The file name is appended only when the path is an existing directory.
                    // Otherwise the path itself is taken as the file, whatever propsFileName is.
                    if (f.exists() && f.isDirectory()) {
                        f = new File(path, propsFileName);
                    }
                } else {
                    f = new File(propsFileName);
                }

                // verify whether appProps files exist
                if (f.exists() && f.isFile()) {
                    failed = false;
                }
            } catch (Exception e) {
                err = e.toString();
            } finally {
                // Failure only prints a warning. The unresolved path is still returned, so the
                // caller's open of it is what fails.
                if (failed) {
                    String msg = "WARNING: ";
                    msg += "File " + propsFileName + " not found at path specified: " + PROPS_PATH_PROP_NAME + "=" + path + ".\n";
                    if (err != null) {
                        msg += "Exception: " + err;
                    }
                    System.out.println(msg);
                    System.err.println(msg);
                }
            }
        }
    }
}
