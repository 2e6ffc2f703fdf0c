// Stand-in for the DoJa phone platform: the phone screen, a 240x240 image.
package com.nttdocomo.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class Display {
	static final int WIDTH = 240, HEIGHT = 240;
	static final BufferedImage screen = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
	private static Frame current;

	static {
		Graphics2D g = screen.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.dispose();
	}

	public static void setCurrent(Frame f) {
		current = f;
		if (f instanceof Canvas)
			((Canvas) f).repaint();
	}

	public static Frame getCurrent() {
		return current;
	}

	public static int getWidth() {
		return WIDTH;
	}

	public static int getHeight() {
		return HEIGHT;
	}

	/** For the runner: the screen image. */
	public static BufferedImage getScreen() {
		return screen;
	}
}
