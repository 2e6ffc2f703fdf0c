// Stand-in for the DoJa phone platform: an off-screen image (white when created).
package com.nttdocomo.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class Image {
	final BufferedImage image;

	private Image(int w, int h) {
		image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.dispose();
	}

	public static Image createImage(int w, int h) {
		return new Image(w, h);
	}

	public Graphics getGraphics() {
		return new Graphics(image);
	}
}
