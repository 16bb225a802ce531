/*
 * Reads the header of a PNG file to find its pixel width and height and its resolution in dots per
 * inch. All the work happens in the constructor: it checks the eight-byte signature, then walks
 * the length/type/data/CRC chunks, verifying each CRC. IHDR supplies width and height, pHYs
 * supplies resolution, and every other chunk is read only so its CRC can be checked. The scan
 * stops once both chunks are seen or at end of file, so width and height stay -1 and getResolution
 * reports 72 when they are missing.
 */
package com.hp.cks.concentra.utils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

public class PNGImages {

    private static final long MAXSIZE = (3l * 1024l * 1024l * 1024l);

    int width = -1;

    int height = -1;

    int resolution = -1;

    boolean havePHYS = false;

    long fileSize = -1;

    String fileName = null;

    /**
     * Shared by all chunk readers and grown to the largest chunk length seen, so data from earlier
     * chunks can remain past the current length.
     */
    byte[] buffer = new byte[4096];

    /**
     * The stream is opened and fully processed here, so the getters only return stored fields.
     */
    public PNGImages(String fileName) throws IOException {
        DataInputStream in = null;

        this.fileName = fileName;

        File f = new File(fileName);
        if (!f.canRead()) {
            throw new FileNotFoundException("File: " + fileName
                    + " does not exist or is not readable");
        }

        fileSize = f.length();

        in = new DataInputStream(new FileInputStream(fileName));
        processFile(in);
        in.close();
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getResolution() {
        if (havePHYS)
            return resolution;
        else
            return 72;
    }

    /**
     * Reads a big-endian four-byte value. For example, bytes 00 00 0B 13 give 2835.
     */
    private long getUnsignedInt(byte[] buffer, int offset) {
        long value = 0;
        for (int i = 0; i < 4; i++) {
            value = value + (long) ((buffer[offset + i] & 0xff) << ((3 - i) * 8));
        }
        return value;
    }

    private short getUnsignedByte(byte[] buffer, int offset) {
        return (short) (buffer[offset] & 0xff);
    }

    /**
     * Chunk lengths are read as signed ints, so a negative length means the high bit was set and
     * the chunk is rejected.
     */
    private void processFile(DataInputStream in) throws IOException {
        byte[] typeBytes = new byte[4];
        String chunkType = null;
        int length;
        boolean haveIHDR = false;

        readSignature(in);

        // read chunks until both IHDR and pHYs are found or the file ends
        while (true) {
            try {
                length = in.readInt();
                if (length < 0)
                    throw new IOException("Failed to read file block size.");

                in.readFully(typeBytes);
                try {
                    chunkType = new String(typeBytes, "UTF8");
                } catch (UnsupportedEncodingException uee) {
                    chunkType = "";
                }

                if (chunkType.equals("IHDR")) {
                    haveIHDR = true;
                    processIHDR(in, typeBytes, length);
                } else if (chunkType.equals("pHYs")) {
                    havePHYS = true;
                    processPHYS(in, typeBytes, length);
                } else {
                    skipChunk(in, typeBytes, length);
                }

                if (haveIHDR && havePHYS)
                    break;
            } catch (EOFException ee) {
                break;
            }
        }
    }

    private void processIHDR(DataInputStream in, byte[] typeBytes, int length)
            throws IOException {
        int numRead;

        // A chunk cannot be longer than the whole file, which stops a bad length from allocating a
        // huge buffer.
        if (length > fileSize || length > MAXSIZE) {
            throw new IOException("Corrupted file " + fileName + " requesting "
                    + length + " bytes ");
        }
        if (buffer.length < length)
            buffer = new byte[length];

        numRead = in.read(buffer, 0, length);
        if (numRead != length) {
            throw new IOException("Failed to read " + length
                    + " bytes from data input stream.  File may be corrupt");
        }

        // Masking to an unsigned long makes the stored CRC comparable with CRC32.getValue, which
        // is never negative.
        long crc = in.readInt() & 0xffffffffL;
        if (!verifyCRC(typeBytes, buffer, 0, length, crc)) {
            System.out.println(" Exiting at Verify CRC in processIHDR");
            throw new IOException("The file appears to be corrupted.");
        }

        // IHDR data starts with width and then height, each four bytes.
        long widthLong = getUnsignedInt(buffer, 0);
        long heightLong = getUnsignedInt(buffer, 4);

        if (widthLong > Integer.MAX_VALUE || heightLong > Integer.MAX_VALUE)
            throw new IOException("That image is too wide or tall.");

        width = (int) widthLong;
        height = (int) heightLong;
    }

    private void processPHYS(DataInputStream in, byte[] typeBytes, int length)
            throws IOException {
        int numRead;

        if (length > fileSize || length > MAXSIZE) {
            throw new IOException("Corrupted file " + fileName + " requesting "
                    + length + " bytes ");
        }
        if (buffer.length < length)
            buffer = new byte[length];

        numRead = in.read(buffer, 0, length);
        if (numRead != length) {
            throw new IOException("Failed to read " + length
                    + " bytes from data input stream.  File may be corrupt");
        }

        long crc = in.readInt() & 0xffffffffL;
        if (!verifyCRC(typeBytes, buffer, 0, length, crc)) {
            System.out.println(" Exiting at Verify CRC in processPHYS");
            throw new IOException("The file appears to be corrupted.");
        }

        // dpiY is read and printed, but the resolution comes from the X value alone.
        long dpiX = getUnsignedInt(buffer, 0);
        long dpiY = getUnsignedInt(buffer, 4);
        short specifier = getUnsignedByte(buffer, 8);

        // unit specifier 1 means pixels per metre; convert to dots per inch
        if (specifier == 1) {
            // 0.0254 is metres per inch, and adding 0.5 rounds to nearest. For example, 2835 per
            // metre gives 72.009, plus 0.5 truncates to 72.
            resolution = (int) ((float) dpiX * 0.0254f + 0.5f);
        } else {
            // Any other unit specifier stores the raw X value unconverted.
            resolution = (int) dpiX;
        }
        System.out.println("dpiX: " + dpiX + " dpiY: " + dpiY
                + " resolution: " + resolution);
    }

    /**
     * The data is still read and checked so that the stream lands on the next chunk's length
     * field.
     */
    private void skipChunk(DataInputStream in, byte[] typeBytes, int length)
            throws IOException {
        int numRead;

        if (length > fileSize || length > MAXSIZE) {
            throw new IOException("Corrupted file " + fileName + " requesting "
                    + length + " bytes ");
        }
        if (buffer.length < length)
            buffer = new byte[length];

        numRead = in.read(buffer, 0, length);

        if (numRead != length) {
            throw new IOException("Failed to read " + length
                    + " bytes from data input stream.  File may be corrupt");
        }

        long crc = in.readInt() & 0xffffffffL;
        if (!verifyCRC(typeBytes, buffer, 0, length, crc)) {
            System.out.println(" Exiting at Verify CRC in skipChunk");
            throw new IOException("The file appears to be corrupted.");
        }
    }

    private void readSignature(DataInputStream in) throws IOException {
        long signature = in.readLong();
        if (signature != 0x89504e470d0a1a0aL) {
            throw new IOException("PNG signature not found!");
        }
    }

    /**
     * The CRC covers the type bytes and the data but not the length field, matching how the chunk
     * CRC is stored.
     */
    private boolean verifyCRC(byte[] typeBytes, byte[] data, int start,
            int length, long crc) {
        CRC32 crc32 = new CRC32();
        long calculated;

        crc32.update(typeBytes);
        crc32.update(data, start, length);
        calculated = crc32.getValue();

        return calculated == crc;
    }

    /**
     * Prints width, height and resolution for the single file path given as the argument.
     */
    public static void main(String[] args) {
        if (args.length != 1) {
            System.out.println("No Filename provided");
            return;
        }
        try {
            PNGImages image = new PNGImages(args[0]);
            System.out.println("width: " + image.getWidth());
            System.out.println("height: " + image.getHeight());
            System.out.println("resolution: " + image.getResolution());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
