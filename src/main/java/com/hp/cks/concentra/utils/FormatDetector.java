package com.hp.cks.concentra.utils;

import com.hp.cks.concentra.core.session.SessionLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>Makeshift class for fast detection of file types.</p>
 * 
 * <p>Uses the first 256 bytes of an input file to try and determine the type of file. Doesn't
 * do any kind of advanced checks.</p>
 * 
 * <p>This class can analyse both MIME types and file extensions, as well as converting from
 * one to the other.</p>
 */

public class FormatDetector {
    
    /**
     * Returned by the type lookups. getExtensionFromType returns this value prefixed with a dot.
     */
    public static final String TYPE_UNKNOWN = "[unknown]";

    /**
     * The signature is compared starting at offset bytes into the file header.
     */
    static class FormatInfo {
        int offset = 0;
        String type = "";
        byte[] signature = null;
    }
    
    /**
     * Signatures are tried in registration order and the first match wins, so the order of the
     * init calls sets precedence.
     */
    private static Vector signatures = new Vector();
    /**
     * Keys are stored lowercased, and extension keys always carry a leading dot.
     */
    private static Hashtable mimeToExt = new Hashtable();
    private static Hashtable extToMime = new Hashtable();

    /**
     * Initialises the information used for type detection
     */

    static {
        // Entries with a null signature are skipped entirely by init. Their types and extensions
        // appear in neither map, so getTypeFromExtension(".tif") returns TYPE_UNKNOWN.
        SessionLog.log("Initialising Format Detector", 1, null, FormatDetector.class.getName());
        init("image/bmp",        "bmp",        new byte[] { 0x42, 0x4D });
        init("image/cgm",        "cgm",        null);
        init("image/gif",        "gif",        new byte[] { 0x47, 0x49, 0x46 });
        // The first listed extension becomes the one returned for the type by
        // getExtensionFromType.
        init("image/jpeg",       "jpg,jpeg",   new byte[] { (byte)0xFF, (byte)0xD8, (byte)0xFF });
        // Offset 1: the signature starts at the second byte of the file.
        init("image/png",        "png",        new byte[] { 0x50, 0x4E, 0x47 }, 1);
        init("image/svg+xml",    "svg",        null);
        init("image/tiff",       "tif,tiff",   null);
        init("image/x-pcd",      "pcd",        null);
        init("image/x-targa",    "tga",        null);
        init("image/xbm",        "xbm",        null);
        init("text/xml",         "xml",        new byte[] { 0x3C, 0x3F, 0x78, 0x6D, 0x6C });
        init("application/pdf",  "pdf",        new byte[] { 0x50, 0x44, 0x46 }, 1);
        init("application/msword", "doc",       new byte[] { (byte)0xD0, (byte)0xCF, 0x11 });
    }
    
    /**
     * Tells the caller whether the MIME type indicates an image or otherwise.
     * 
     * @param type the full MIME type
     * @return true if the type indicates an image type else false.
     */
    
    public static boolean isImage(String type) {
        // A null type gives false; the prefix check is case-sensitive.
        return type != null && type.startsWith("image/");
    }
    
    /**
     * Determines the MIME type of the given file. This method checks for a file signature
     * within the first few bytes of the file, as the file type may not match the extension.
     * 
     * @param f a file
     * @return the detected MIME type or TYPE_UNKNOWN if unable to identify the type
     */
    
    public static String getTypeFromHeader(File f) {
        String type = TYPE_UNKNOWN;
        InputStream in = null;
        // Any failure, such as a missing file, yields TYPE_UNKNOWN; the stream is closed in
        // finally.
        try {
            in = new FileInputStream(f);
            int BUFF_SIZE = 256;
            byte header[] = new byte[BUFF_SIZE];
            // A single read, not retried. A short file leaves the rest of the buffer zero-filled,
            // and matching still runs against it.
            in.read(header);
            boolean found = false;
            FormatInfo fmt = null;
            Iterator iter = signatures.iterator();
            while(!found && iter.hasNext()) {
                fmt = (FormatInfo)iter.next();
                found = checkByteSequence(header, fmt.signature, fmt.offset);
            }
            // fmt holds the matching entry only when found is true.
            if(found) {
                type = fmt.type;
            }
        } catch (Exception e) {
            // log and return unknown
            SessionLog.log("failed while detecting file type", 1, null, FormatDetector.class.getName());
        } finally {
            closeInStream(in);
        }
        return type;
    }
    
    /**
     * Obtains the MIME type for the given extension. Extensions are looked up with the leading
     * dot. Searches for the type registered to the given extension.
     * 
     * @param ext the extension to convert
     * @return TYPE_UNKNOWN on failure e.g. for unknown extensions.
     */
    
    public static String getTypeFromExtension(String ext) {
        String type = TYPE_UNKNOWN;
        // The key must be lowercase and include the leading dot: "gif" or ".GIF" give
        // TYPE_UNKNOWN. A null key throws from Hashtable.
        String lookup = (String)extToMime.get(ext);
        if(lookup != null) {
            type = lookup;
        }
        return type;
    }
    
    /**
     * Obtains the extension for the given MIME type. Searches for the main extension registered to
     * the MIME type.
     * 
     * @param mimeType the MIME type to convert eg image/gif
     * @return the extension (prefixed with a dot), otherwise ".[unknown]" for unknown types
     */
    
    public static String getExtensionFromType(String mimeType) {
        String ext = ".[unknown]";
        // The MIME type must be lowercase as registered. A null key throws from Hashtable.
        String lookup = (String)mimeToExt.get(mimeType);
        if(lookup != null) {
            ext = lookup;
        }
        return ext;
    }
    
    // -----------------------------------------------------------------------------------------
    
    private static boolean checkByteSequence(byte[] src, byte[] match, int srcOffset) {
        boolean same = true;
        // Requires srcOffset + match.length <= src.length. Every byte is compared, with no early
        // exit.
        for(int i=srcOffset; i<srcOffset+match.length; i++) {
            same = same && src[i] == match[i-srcOffset];
        }
        return same;
    }
    
    private static void init(String mimeType, String ext, byte[] signature) {
        init(mimeType, ext, signature, 0);
    }

    private static void init(String mimeType, String ext, byte[] signature, int sigOffset) {
        // Incomplete definitions register nothing and are only logged.
        if(ext == null || signature == null) {
            SessionLog.log(
                "Ignoring type definition for " + mimeType + " as it is incomplete", -1, null, FormatDetector.class.getName());
            return;
        }
        
        mimeType = mimeType.toLowerCase();
        ext = ext.toLowerCase();
        FormatInfo fmt = new FormatInfo();
        fmt.type = mimeType;
        fmt.offset = sigOffset;
        fmt.signature = signature;
        signatures.add(fmt);
        String primaryExt = null;
        StringTokenizer st = new StringTokenizer(ext, ",");
        while(st.hasMoreTokens()) {
            String tok = st.nextToken();
            // "jpg" and ".jpg" register the same key. A later registration of the same extension
            // overwrites the MIME type it maps to.
            if(!tok.startsWith(".")) {
                tok = "." + tok;
            }
            if(primaryExt == null) {
                primaryExt = tok;
            }
            extToMime.put(tok, mimeType);
        }
        // Registering the same MIME type again replaces its primary extension.
        mimeToExt.put(mimeType, primaryExt);
    }

    /* closes an inputsteam */
    public static void closeInStream(InputStream stream){
        // A null stream is ignored; close failures are logged and not rethrown.
        try {
            if(stream != null){
                stream.close();
            }
        }catch(Exception exc){
            SessionLog.log("unable to close stream", 1, null, "com.hp.cks.concentra.utils.FormatDetector");
        }
    }
    
    /* closes an output stream */
    public static void closeOutStream(OutputStream stream){
        // A null stream is ignored; close failures are logged and not rethrown.
        try {
            if(stream != null){
                stream.close();
            }
        }catch(Exception exc){
            SessionLog.log("unable to close stream", 1, null, "com.hp.cks.concentra.utils.FormatDetector");
        }
    }
    
}
