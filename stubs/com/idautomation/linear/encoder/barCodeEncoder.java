/* Stand-in for IDAutomation's linear barcode library (com.idautomation.linear.encoder.barCodeEncoder):
 * writes a BarCode as an image file. The symbol comes from ZXing (Code39Writer, ITFWriter, UPCAWriter);
 * it is drawn at 300 dpi with the margins, bar height and font of the BarCode, the code in plain text
 * below, and written with javax.imageio (a JPEG carries the 300 dpi in its JFIF header). */
package com.idautomation.linear.encoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.UPCAWriter;
import com.idautomation.linear.BarCode;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import org.w3c.dom.NodeList;

public class barCodeEncoder
{
	private static final int DPI = 300;
	private static final int MODULE = 3;	// pixels per narrow bar: 0.025 cm at 300 dpi
	private static final String CODE39_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";
	private static final String JPEG_METADATA = "javax_imageio_jpeg_image_1.0";

	/**
	 * Writes the barcode to file in the given javax.imageio format (e.g. "jpeg").
	 */
	public barCodeEncoder(BarCode bc, String format, String file)
	{
		try
		{
			write(draw(bc), format, file);
		}
		catch (IOException e)
		{
			throw new RuntimeException("Barcode image " + file + " not written: " + e.getMessage(), e);
		}
		catch (WriterException e)
		{
			throw new IllegalArgumentException("Barcode " + bc.code + " cannot be encoded: " + e.getMessage(), e);
		}
	}

	private static BufferedImage draw(BarCode bc) throws WriterException
	{
		String data = bc.code;
		Writer writer;
		BarcodeFormat symbology;
		if (bc.barType == 0)
		{
			// characters outside Code 39 are written in Code 39 full ASCII by ZXing
			if (bc.checkCharacter)
				data += code39Check(data);
			writer = new Code39Writer();
			symbology = BarcodeFormat.CODE_39;
		}
		else if (bc.barType == 2)
		{
			if (bc.checkCharacter)
				data += mod10Check(data);
			if (data.length() % 2 != 0)
				data = "0" + data;	// digits are encoded in pairs
			writer = new ITFWriter();
			symbology = BarcodeFormat.ITF;
		}
		else if (bc.barType == 6)
		{
			if (data.length() == 11)
				data += mod10Check(data);	// UPC-A always carries its check digit
			writer = new UPCAWriter();
			symbology = BarcodeFormat.UPC_A;
		}
		else
		{
			throw new IllegalArgumentException("Bar type " + bc.barType + " is not supported");
		}
		String text = bc.checkCharacterInText ? data : bc.code;

		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.MARGIN, Integer.valueOf(0));
		BitMatrix bars = writer.encode(data, symbology, 0, 1, hints);

		Font font = bc.getFont().deriveFont(bc.getFont().getSize2D() * DPI / 72f);
		FontRenderContext frc = new FontRenderContext(null, true, true);
		LineMetrics lm = font.getLineMetrics(text, frc);
		int textWidth = (int)Math.ceil(font.getStringBounds(text, frc).getWidth());

		int left = pixels(bc.leftMarginCM);
		int top = pixels(bc.topMarginCM);
		int barHeight = pixels(bc.barHeightCM);
		int barsWidth = bars.getWidth() * MODULE;
		int textTop = top + barHeight + (int)Math.ceil(lm.getDescent());
		int contentWidth = Math.max(barsWidth, textWidth);
		int barsLeft = left + (contentWidth - barsWidth) / 2;
		int width = left + contentWidth + left;
		int height = textTop + (int)Math.ceil(lm.getAscent() + lm.getDescent()) + top;

		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.BLACK);
		for (int x = 0; x < bars.getWidth(); x++)
		{
			if (bars.get(x, 0))
				g.fillRect(barsLeft + x * MODULE, top, MODULE, barHeight);
		}
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(font);
		g.drawString(text, left + (contentWidth - textWidth) / 2, textTop + (int)Math.ceil(lm.getAscent()));
		g.dispose();
		return img;
	}

	private static void write(BufferedImage img, String format, String file) throws IOException
	{
		ImageWriter writer = (ImageWriter)ImageIO.getImageWritersByFormatName(format).next();
		IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(img), null);
		if (JPEG_METADATA.equals(metadata.getNativeMetadataFormatName()))
		{
			IIOMetadataNode tree = (IIOMetadataNode)metadata.getAsTree(JPEG_METADATA);
			NodeList jfif = tree.getElementsByTagName("app0JFIF");
			if (jfif.getLength() > 0)
			{
				IIOMetadataNode node = (IIOMetadataNode)jfif.item(0);
				node.setAttribute("resUnits", "1");
				node.setAttribute("Xdensity", Integer.toString(DPI));
				node.setAttribute("Ydensity", Integer.toString(DPI));
				metadata.setFromTree(JPEG_METADATA, tree);
			}
		}
		OutputStream out = new FileOutputStream(file);
		try
		{
			ImageOutputStream ios = ImageIO.createImageOutputStream(out);
			writer.setOutput(ios);
			writer.write(new IIOImage(img, null, metadata));
			ios.close();
		}
		finally
		{
			writer.dispose();
			out.close();
		}
	}

	private static int pixels(double cm)
	{
		return (int)Math.round(cm / 2.54 * DPI);
	}

	// Code 39 modulo 43 check character
	private static char code39Check(String data)
	{
		int sum = 0;
		for (int i = 0; i < data.length(); i++)
		{
			int value = CODE39_CHARS.indexOf(data.charAt(i));
			if (value < 0)
				throw new IllegalArgumentException("No Code 39 check character for '" + data.charAt(i) + "'");
			sum += value;
		}
		return CODE39_CHARS.charAt(sum % 43);
	}

	// modulo 10 check digit of I2of5 and UPC: weight 3 on the rightmost digit, then 1, 3, ...
	private static char mod10Check(String digits)
	{
		int sum = 0;
		for (int i = 0; i < digits.length(); i++)
		{
			int weight = (digits.length() - i) % 2 == 1 ? 3 : 1;
			sum += weight * Character.digit(digits.charAt(i), 10);
		}
		return (char)('0' + (10 - sum % 10) % 10);
	}
}
