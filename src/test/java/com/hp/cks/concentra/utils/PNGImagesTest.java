/*
 * Tests PNGImages, which reads the width, height and resolution of a PNG file, against files built
 * byte by byte here. The png helper writes the signature and the chunks through chunk, which adds
 * each chunk's length and CRC. This lets a test leave out pHYs or spoil one CRC. The IDAT data is
 * not real image data, and the tests show PNGImages reads its values without it.
 */
package com.hp.cks.concentra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.zip.CRC32;

import org.junit.Test;

public class PNGImagesTest {

	/** A PNG file: signature, IHDR, an IDAT, optionally pHYs (pixels per unit, unit 1 = metre), IEND. */
	static File png(int width, int height, int pixelsPerUnit, boolean badCrc) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		out.writeLong(0x89504e470d0a1a0aL);
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(ihdr);
		h.writeInt(width);
		h.writeInt(height);
		h.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray(), badCrc);
		chunk(out, "IDAT", new byte[] { 1, 2, 3, 4, 5, 6 }, false);
		if (pixelsPerUnit > 0) {
			ByteArrayOutputStream phys = new ByteArrayOutputStream();
			DataOutputStream p = new DataOutputStream(phys);
			p.writeInt(pixelsPerUnit);
			p.writeInt(pixelsPerUnit);
			p.write(1);
			chunk(out, "pHYs", phys.toByteArray(), false);
		}
		chunk(out, "IEND", new byte[0], false);
		File f = File.createTempFile("pngimages", ".png");
		// deleteOnExit removes the temp file when the JVM ends.
		f.deleteOnExit();
		FileOutputStream fo = new FileOutputStream(f);
		fo.write(b.toByteArray());
		fo.close();
		return f;
	}

	/**
	 * The CRC covers the type and data but not the length. Casting the long to int keeps the low
	 * 32 bits, and adding one when asked makes the check fail.
	 */
	static void chunk(DataOutputStream out, String type, byte[] data, boolean badCrc) throws IOException {
		out.writeInt(data.length);
		out.write(type.getBytes("US-ASCII"));
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		out.writeInt((int) crc.getValue() + (badCrc ? 1 : 0));
	}

	@Test
	public void mainPrintsWidthHeightAndResolution() throws Exception {
		// 11811 pixels per metre times 0.0254 is 299.9994, reported as 300 dpi.
		File f = png(640, 480, 11811, false);
		PrintStream old = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a buffer to capture what main prints, and restored in finally
		// even if main throws.
		System.setOut(new PrintStream(printed, true));
		try {
			PNGImages.main(new String[] { f.getPath() });
		} finally {
			System.setOut(old);
		}
		String s = printed.toString();
		assertTrue(s, s.contains("width: 640"));
		assertTrue(s, s.contains("height: 480"));
		assertTrue(s, s.contains("resolution: 300"));
	}

	@Test
	public void withoutPhysChunkTheResolutionIs72() throws Exception {
		PNGImages image = new PNGImages(png(40, 30, 0, false).getPath());
		assertEquals(40, image.getWidth());
		assertEquals(30, image.getHeight());
		// With no pHYs chunk, the resolution falls back to 72.
		assertEquals(72, image.getResolution());
	}

	@Test
	public void aCorruptChunkOrAnotherFormatIsRefused() throws Exception {
		try {
			// The bad CRC is on the first chunk, IHDR.
			new PNGImages(png(40, 30, 0, true).getPath());
			fail("read a chunk with a wrong CRC");
		} catch (IOException e) {
			assertEquals("The file appears to be corrupted.", e.getMessage());
		}
		File gif = File.createTempFile("pngimages", ".gif");
		gif.deleteOnExit();
		FileOutputStream fo = new FileOutputStream(gif);
		fo.write("GIF89a not a png file".getBytes("US-ASCII"));
		fo.close();
		try {
			// A file starting with GIF89a is refused at the signature check.
			new PNGImages(gif.getPath());
			fail("read a GIF file");
		} catch (IOException e) {
			assertEquals("PNG signature not found!", e.getMessage());
		}
	}
}
