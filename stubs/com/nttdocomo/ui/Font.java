// Stand-in for the DoJa phone platform: fonts mapped to AWT SansSerif and measured with AWT.
package com.nttdocomo.ui;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

public class Font {
	private static final Hashtable cache = new Hashtable();
	private static final Graphics2D scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
	final java.awt.Font awt;
	private final FontMetrics metrics;

	private Font(java.awt.Font awt) {
		this.awt = awt;
		this.metrics = scratch.getFontMetrics(awt);
	}

	public static Font getDefaultFont() {
		return getFont(0);
	}

	/** style: 0, or size bits 0x70000100..0x70000400 OR-ed with 0x70110000 bold / 0x70120000 italic / 0x70130000 both. */
	public static synchronized Font getFont(int style) {
		Integer key = Integer.valueOf(style);
		Font f = (Font) cache.get(key);
		if (f == null) {
			int size;
			switch (style & 0xF00) {
			case 0x200: size = 16; break;
			case 0x300: size = 20; break;
			case 0x400: size = 10; break;
			default: size = 12; break;
			}
			int awtStyle;
			switch ((style >> 16) & 0xFF) {
			case 0x11: awtStyle = java.awt.Font.BOLD; break;
			case 0x12: awtStyle = java.awt.Font.ITALIC; break;
			case 0x13: awtStyle = java.awt.Font.BOLD | java.awt.Font.ITALIC; break;
			default: awtStyle = java.awt.Font.PLAIN; break;
			}
			f = new Font(new java.awt.Font("SansSerif", awtStyle, size));
			cache.put(key, f);
		}
		return f;
	}

	public int getHeight() {
		return metrics.getAscent() + metrics.getDescent();
	}

	public int getAscent() {
		return metrics.getAscent();
	}

	public int getDescent() {
		return metrics.getDescent();
	}

	public int getBBoxWidth(String s) {
		return metrics.stringWidth(s);
	}

	/** The index in text where a line starting at off breaks so that text[off..index) fits width; at most off+len. */
	public int getLineBreak(String text, int off, int len, int width) {
		int end = off + len, i = off;
		while (i < end && metrics.stringWidth(text.substring(off, i + 1)) <= width)
			i++;
		return i;
	}
}
