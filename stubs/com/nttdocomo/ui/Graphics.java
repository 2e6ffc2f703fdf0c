// Stand-in for the DoJa phone platform: drawing into an image with java.awt.Graphics2D.
package com.nttdocomo.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class Graphics {
	private final Graphics2D g;
	private int originX, originY;

	Graphics(BufferedImage image) {
		g = image.createGraphics();
		g.setColor(Color.BLACK);
		setFont(Font.getDefaultFont());
	}

	void dispose() {
		g.dispose();
	}

	/**
	 * Empty in this stub, so drawing reaches the screen image at once; in DoJa, lock and unlock
	 * bracket double-buffered drawing that is shown at unlock.
	 */
	public void lock() {
	}

	public void unlock(boolean force) {
	}

	public void setOrigin(int x, int y) {
		g.translate(x - originX, y - originY);
		originX = x;
		originY = y;
	}

	public static int getColorOfRGB(int r, int gr, int b) {
		return (r & 255) << 16 | (gr & 255) << 8 | (b & 255);
	}

	public void setColor(int rgb) {
		g.setColor(new Color(rgb & 0xFFFFFF));
	}

	public void setFont(Font f) {
		g.setFont(f.awt);
	}

	public void fillRect(int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public void drawRect(int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	public void clearRect(int x, int y, int w, int h) {
		Color c = g.getColor();
		g.setColor(Color.WHITE);
		g.fillRect(x, y, w, h);
		g.setColor(c);
	}

	public void clipRect(int x, int y, int w, int h) {
		g.clipRect(x, y, w, h);
	}

	public void clearClip() {
		g.setClip(null);
	}

	public void drawString(String s, int x, int y) {
		g.drawString(s, x, y);
	}

	public void fillPolygon(int[] xs, int[] ys, int n) {
		g.fillPolygon(xs, ys, n);
	}

	public void drawImage(Image img, int x, int y) {
		g.drawImage(img.image, x, y, null);
	}
}
