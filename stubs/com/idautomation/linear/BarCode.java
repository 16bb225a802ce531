/* Stand-in for IDAutomation's linear barcode library (com.idautomation.linear.BarCode): the settings of
 * one barcode; com.idautomation.linear.encoder.barCodeEncoder draws it with ZXing and writes it. */
package com.idautomation.linear;

import java.awt.Font;

public class BarCode
{
	// 0 Code 39, 2 Interleaved 2 of 5, 6 UPC-A
	public int barType = 0;
	public String code = "";
	public boolean checkCharacter = false;
	public boolean checkCharacterInText = false;
	public double barHeightCM = 1.0;
	public double leftMarginCM = 0.3;
	public double topMarginCM = 0.2;

	private Font font = new Font("SansSerif", Font.PLAIN, 11);

	public void setFont(Font font)
	{
		this.font = font;
	}

	public Font getFont()
	{
		return font;
	}
}
