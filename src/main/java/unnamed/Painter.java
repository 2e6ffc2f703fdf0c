/*
 * Wraps the platform Graphics so drawing uses coordinates relative to a movable origin. The
 * effective origin is originX/originY plus the offset from setOffset, and translate adds a further
 * shift on top of that. Sub-painters share the same Graphics and offscreen buffer but start at the
 * current effective origin, which lets nested boxes draw in local coordinates. createOffscreen
 * redirects drawing into an image whose screen position is recorded, and flush draws that image
 * back. Colours are 24-bit RGB ints, split into components for the platform.
 */
package unnamed;

import com.nttdocomo.ui.Font;
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.Image;

public final class Painter {
	public Graphics graphics;
	private int originX;
	private int originY;
	private int offsetX;
	private int offsetY;
	private Font font;
	private int color;
	private int borderColor;
	private int borderLight;
	private int borderDark;
	private int borderWidth;
	private Offscreen buffer;

	public Painter(Graphics g, int originX, int originY) {
		this.init(g, originX, originY);
		// Only this constructor creates a buffer. Painters made by createOffscreen have none, so
		// createOffscreen called on them returns null.
		this.buffer = new Offscreen();
	}

	private Painter(Offscreen buffer) {
		this.init(buffer.image.getGraphics(), 0, 0);
	}

	private void init(Graphics g, int originX, int originY) {
		this.graphics = g;
		this.originX = originX;
		this.originY = originY;
		this.graphics.setOrigin(this.originX, this.originY);
	}

	public final int parseColor(String color) {
		// Accepts only "#" followed by six hex digits; for example, "#1a2b3c" yields 0x1a2b3c. Any
		// other form returns -1, and non-hex digits make parseInt throw NumberFormatException.
		if (color != null && color.startsWith("#") && color.length() == 7) {
			int value = 0;

			for(int i = 0; i < 3; ++i) {
				value <<= 8;
				int s = i * 2 + 1;
				value |= Integer.parseInt(color.substring(s, s + 2), 16);
			}

			return value;
		} else {
			return -1;
		}
	}

	public final void setColor(int color) {
		this.applyColor(color);
		// The colour is remembered so drawBevel can restore it afterwards.
		this.color = color;
	}

	private void applyColor(int color) {
		this.graphics.setColor(Graphics.getColorOfRGB(color >>> 16 & 255, color >>> 8 & 255, color & 255));
	}

	public final void fillRect(int x, int y, int width, int height) {
		this.graphics.fillRect(x, y, width, height);
	}

	public final Painter setOffset(int x, int y) {
		this.offsetX = x;
		this.offsetY = y;
		// setOffset replaces the previous offset instead of adding to it.
		this.graphics.setOrigin(this.originX + this.offsetX, this.originY + this.offsetY);
		return this;
	}

	public final Painter translate(int x, int y) {
		this.graphics.setOrigin(this.originX + this.offsetX + x, this.originY + this.offsetY + y);
		return this;
	}

	/**
	 * y is the top of the text. It is turned into the drawString position by adding the ascent of
	 * the current font, or of the default font when none is set.
	 */
	public final void drawText(String text, int x, int y) {
		Font g = this.font == null ? Font.getDefaultFont() : this.font;
		this.graphics.drawString(text, x, y + g.getAscent());
	}

	public final void drawRect(int x, int y, int width, int height) {
		this.graphics.drawRect(x, y, width, height);
	}

	public final void drawLine(int x1, int y1, int x2, int y2) {
		this.graphics.drawLine(x1, y1, x2, y2);
	}

	public final void setClip(int x, int y, int width, int height) {
		// Any earlier clip is dropped first, so clips do not nest.
		this.graphics.clearClip();
		this.graphics.clipRect(x, y, width, height);
	}

	public final void clearRect(int x, int y, int width, int height) {
		this.graphics.clearClip();
		this.graphics.clearRect(x, y, width, height);
	}

	public final void setFont(AbstractFont font) {
		Font f = ((TextFont)font).font;
		this.graphics.setFont(f);
		this.font = f;
	}

	// invert swaps the colours of the top-left and bottom-right edges
	public final void setBorder(int width, int color, int light, int dark, boolean invert) {
		this.borderWidth = width;
		this.borderColor = color;
		this.borderLight = !invert ? light : dark;
		this.borderDark = !invert ? dark : light;
	}

	public final void drawBevel(int x, int y, int width, int height) {
		this.applyColor(this.borderColor);
		// Fills the area inside borderWidth with borderColor. It then draws the top and left edges
		// in borderLight and the right and bottom edges in borderDark, with x 0 and width 10
		// putting the right edge at x 9. Finally it restores the colour last passed to setColor.
		this.graphics.fillRect(x + this.borderWidth, y + this.borderWidth, width - this.borderWidth * 2, height - this.borderWidth * 2);
		int x1 = x + width - 1;
		int y1 = y + height - 1;
		this.applyColor(this.borderLight);
		this.graphics.drawLine(x, y, x1, y);
		this.graphics.drawLine(x, y, x, y1);
		this.applyColor(this.borderDark);
		this.graphics.drawLine(x1, y, x1, y1);
		this.graphics.drawLine(x, y1, x1, y1);
		this.applyColor(this.color);
	}

	public final void fillPolygon(int[] xpoints, int[] ypoints, int npoints) {
		this.graphics.fillPolygon(xpoints, ypoints, npoints);
	}

	public final Painter copy() {
		return this.createSubPainter(0, 0);
	}

	/**
	 * Example: origin (5,10) with offset (2,3) and base (4,0) gives a sub-painter whose origin is
	 * (11,13).
	 */
	public final Painter createSubPainter(int baseOffsetX, int baseOffsetY) {
		Painter g;
		(g = new Painter(this.graphics, this.originX + this.offsetX + baseOffsetX, this.originY + this.offsetY + baseOffsetY)).buffer = this.buffer;
		return g;
	}

	public final Painter createOffscreen(int x, int y, int width, int height) {
		if (this.buffer == null) {
			return null;
		} else {
			// The buffer records the absolute position where flush will draw the image back. Each
			// call replaces the previous image.
			int x2 = this.originX + this.offsetX + x;
			int y2 = this.originY + this.offsetY + y;
			this.buffer.allocate(x2, y2, width, height);
			Painter g;
			return g = new Painter(this.buffer);
		}
	}

	public final void clearClip() {
		this.graphics.clearClip();
	}

	public final void flush() {
		if (this.buffer != null && this.buffer.image != null) {
			this.setOffset(0, 0);
			this.graphics.clearClip();
			this.graphics.drawImage(this.buffer.image, this.buffer.originX, this.buffer.originY + Math.abs(this.originY));
		}
	}

	public final int getOffsetY() {
		return this.originY + this.offsetY;
	}

	private static final class Offscreen {
		public Image image;
		public int originX;
		public int originY;

		public final void allocate(int x, int y, int width, int height) {
			this.image = Image.createImage(width, height);
			this.originX = x;
			this.originY = y;
		}
	}
}
