/*
 * Makes real JPEG, PNG and GIF files with javax.imageio and stores them as WIP library documents.
 * It checks that ImageUtils.AttributeMultipleImages writes each image's pixel size and resolution
 * into its attributes, and finds the true format when the stated one is wrong. It also checks that
 * non-images and FINAL documents are skipped, that thumbnails are scaled-down PNGs, and that
 * generated barcodes decode with ZXing to the expected text. The docbase tests log in and log out
 * in a finally block; the thumbnail and barcode tests use local files only.
 */
package com.hp.cks.concentra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.Reader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code39Reader;
import com.google.zxing.oned.ITFReader;
import com.google.zxing.oned.UPCAReader;
import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.common.DfId;

/** Image attribution, thumbnails and barcodes on image files made here with javax.imageio. */
public class ImageUtilsTest {

	/**
	 * A white field with a blue oval, so the image is not one flat colour.
	 */
	private static BufferedImage picture(int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.BLUE);
		g.fillOval(w / 4, h / 4, w / 2, h / 2);
		g.dispose();
		return img;
	}

	/** Writes a JPEG with its resolution in the JFIF header, or a PNG with a pHYs chunk. */
	private static File write(String name, BufferedImage img, String format, int dpi) throws Exception {
		File f = new File(Files.createTempDirectory("servers-img").toFile(), name);
		ImageWriter w = ImageIO.getImageWritersByFormatName(format).next();
		IIOMetadata md = w.getDefaultImageMetadata(new ImageTypeSpecifier(img), w.getDefaultWriteParam());
		if (format.equals("jpeg")) {
			IIOMetadataNode root = (IIOMetadataNode) md.getAsTree("javax_imageio_jpeg_image_1.0");
			IIOMetadataNode jfif = (IIOMetadataNode) root.getElementsByTagName("app0JFIF").item(0);
			// In the JFIF header, resUnits 1 means the density values are dots per inch, so the
			// dpi is written as given.
			jfif.setAttribute("resUnits", "1");
			jfif.setAttribute("Xdensity", String.valueOf(dpi));
			jfif.setAttribute("Ydensity", String.valueOf(dpi));
			md.setFromTree("javax_imageio_jpeg_image_1.0", root);
		} else if (format.equals("png")) {
			IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
			IIOMetadataNode phys = new IIOMetadataNode("pHYs");
			// pHYs counts pixels per metre, so the dpi is divided by 0.0254: 96 gives 3779.5,
			// rounded to 3780, and 300 gives 11811.
			String ppm = String.valueOf(Math.round(dpi / 0.0254));
			phys.setAttribute("pixelsPerUnitXAxis", ppm);
			phys.setAttribute("pixelsPerUnitYAxis", ppm);
			phys.setAttribute("unitSpecifier", "meter");
			root.appendChild(phys);
			md.mergeTree("javax_imageio_png_1.0", root);
		}
		// GIF and other formats keep the writer's default metadata, so no resolution is written
		// for them and the dpi argument has no effect.
		ImageOutputStream out = ImageIO.createImageOutputStream(f);
		w.setOutput(out);
		// The metadata built above goes into the IIOImage, so the writer stores the resolution
		// with the pixels.
		w.write(new IIOImage(img, null, md));
		out.close();
		w.dispose();
		return f;
	}

	/** A WIP library document holding the file as its content in the given format. */
	private static String document(ConcentraSession s, File f, String format) throws Exception {
		IDfDocument d = (IDfDocument) s.getDctmSession().newObject("c_library_doc");
		d.setObjectName("servers-" + f.getName());
		d.setString("lifecycle_state", "WIP");
		// The stated content type need not match the bytes in the file; the lying case depends on
		// this.
		d.setContentType(format);
		d.setFile(f.getPath());
		d.save();
		return d.getObjectId().getId();
	}

	private static int[] attributes(ConcentraSession s, String id) throws Exception {
		IDfDocument d = (IDfDocument) s.getDctmSession().getObject(new DfId(id));
		// fetch reloads the object from the docbase, so the attributes read are those saved after
		// attribution ran.
		d.fetch(null);
		return new int[] { d.getInt("pixel_width"), d.getInt("pixel_height"), d.getInt("dpi_resolution") };
	}

	@Test
	public void importedImagesGetTheirTrueSizeAndResolution() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		try {
			String jpg = document(s, write("photo.jpg", picture(120, 80), "jpeg", 150), "jpeg");
			String png = document(s, write("chart.png", picture(64, 48), "png", 300), "png");
			String gif = document(s, write("icon.gif", picture(32, 16), "gif", 0), "gif");
			String lying = document(s, write("drawing.jpg", picture(40, 30), "png", 96), "jpeg");
			// The ids go in as one comma-separated string.
			ImageUtils.AttributeMultipleImages(s, jpg + "," + png + "," + gif + "," + lying);

			assertEquals("[120, 80, 150]", java.util.Arrays.toString(attributes(s, jpg)));
			assertEquals("[64, 48, 300]", java.util.Arrays.toString(attributes(s, png)));
			// The GIF carries no resolution, and 72 is stored.
			assertEquals("[32, 16, 72]", java.util.Arrays.toString(attributes(s, gif)));
			// The PNG bytes stored as jpeg still yield their true size. The 96 dpi comes from the
			// pHYs chunk, since 3780 pixels per metre times 0.0254 is 96.012. The content type is
			// corrected to png, as checked below.
			assertEquals("[40, 30, 96]", java.util.Arrays.toString(attributes(s, lying)));
			IDfDocument fixed = (IDfDocument) s.getDctmSession().getObject(new DfId(lying));
			assertEquals("png", fixed.getContentType());
			// The stored content still reads back as the 40-pixel-wide image.
			BufferedImage back = ImageIO.read(new File(fixed.getFile(null)));
			assertEquals(40, back.getWidth());
		} finally {
			ConcentraSessionManager.logout(s);
		}
	}

	@Test
	public void nonImagesAndFinalDocumentsAreLeftAlone() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		try {
			File text = new File(Files.createTempDirectory("servers-img").toFile(), "notes.gif");
			Files.write(text.toPath(), "not a picture at all".getBytes());
			String notImage = document(s, text, "gif");
			String pdf = document(s, text, "pdf");
			IDfDocument fin = (IDfDocument) s.getDctmSession().getObject(new DfId(document(s, write("final.png", picture(20, 20), "png", 72), "png")));
			// The document is saved as WIP and moved to FINAL only before attribution, so the
			// lifecycle state alone sets it apart from the images that were processed.
			fin.setString("lifecycle_state", "FINAL");
			fin.save();
			ImageUtils.AttributeMultipleImages(s, notImage + "," + pdf + "," + fin.getObjectId().getId());
			// -1 marks an image type whose bytes could not be read; 0 means the document was not
			// touched, as for the pdf and the FINAL one.
			assertEquals("[-1, -1, -1]", java.util.Arrays.toString(attributes(s, notImage)));
			assertEquals("[0, 0, 0]", java.util.Arrays.toString(attributes(s, pdf)));
			assertEquals("[0, 0, 0]", java.util.Arrays.toString(attributes(s, fin.getObjectId().getId())));
		} finally {
			ConcentraSessionManager.logout(s);
		}
	}

	@Test
	public void thumbnailIsAPngOfAtMost50Pixels() throws Exception {
		File in = write("wide.jpg", picture(400, 200), "jpeg", 72);
		File out = new File(in.getParentFile(), "wide_thumb.png");
		// 400 by 200 shrinks to 50 by 25: the longer side becomes 50 and the ratio is kept. The
		// output is a PNG although the input is a JPEG.
		assertTrue(ImageUtils.MakeImageThumbnail(in.getPath(), out.getPath()));
		BufferedImage thumb = ImageIO.read(out);
		assertEquals(50, thumb.getWidth());
		assertEquals(25, thumb.getHeight());
		assertEquals("image/png", FormatDetector.getTypeFromHeader(out));

		File small = write("small.png", picture(30, 40), "png", 72);
		File smallOut = new File(small.getParentFile(), "small_thumb.png");
		assertTrue(ImageUtils.MakeImageThumbnail(small.getPath(), smallOut.getPath()));
		// An image already under 50 pixels is not enlarged.
		assertEquals(30, ImageIO.read(smallOut).getWidth());
		// A missing input returns false instead of throwing.
		assertFalse(ImageUtils.MakeImageThumbnail(small.getPath() + ".txt", smallOut.getPath()));
	}

	private static String read(String file, Reader reader) throws Exception {
		BufferedImage img = ImageIO.read(new File(file));
		// ZXing decodes from a luminance source built from the image's RGB pixels, read row by row
		// with the image width as the scan length.
		int[] rgb = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
		return reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(img.getWidth(), img.getHeight(), rgb)))).getText();
	}

	@Test
	public void barcodesAreReadable() throws Exception {
		String dir = Files.createTempDirectory("servers-bar").toFile().getPath();
		// The generator appends .jpg to the given path and returns the full file name.
		String upc = ImageUtils.GenerateBarcodeHPIS("UPC_NUMBER", "03600029145", dir + "/upc");
		assertEquals(dir + "/upc.jpg", upc);
		// The 11 digits come back as 12 because the reader includes the UPC-A check digit.
		assertEquals("036000291452", read(upc, new UPCAReader()));
		assertEquals("1234567890", read(ImageUtils.GenerateBarcodeHPIS("pallet_number", "1234567890", dir + "/pallet"), new ITFReader()));
		// Code39Reader runs without a check digit and in extended mode, which the parentheses
		// need. Part numbers are prefixed (1P) and product options (30P).
		assertEquals("(1P)Q1234A", read(ImageUtils.GenerateBarcodeHPIS("part_number", "Q1234A", dir + "/part"), new Code39Reader(false, true)));
		assertEquals("(30P)OPT1", read(ImageUtils.GenerateBarcodeHPIS("product_option", "OPT1", dir + "/opt"), new Code39Reader(false, true)));
		assertEquals("image/jpeg", FormatDetector.getTypeFromHeader(new File(upc)));
	}
}
