// Stand-in for the DoJa phone platform: a frame the application paints itself, on the event thread.
package com.nttdocomo.ui;

import phone.Runner;

public abstract class Canvas extends Frame {
	private boolean paintPending;

	public abstract void paint(Graphics g);

	public void repaint() {
		synchronized (this) {
			if (paintPending)
				return;
			paintPending = true;
		}
		Runner.post(new Runnable() {
			public void run() {
				synchronized (Canvas.this) {
					paintPending = false;
				}
				if (Display.getCurrent() != Canvas.this)
					return;
				Graphics g = getGraphics();
				try {
					paint(g);
				} finally {
					g.dispose();
				}
			}
		});
	}

	public void processEvent(int type, int param) {
	}

	public void processIMEEvent(int type, String text) {
	}

	/**
	 * This stub only stores the text in Runner.ime and prints it, where DoJa's imeOn opens the
	 * phone's text input.
	 */
	public void imeOn(String text, int displayMode, int inputMode) {
		Runner.ime = text == null ? "" : text;
		System.out.println("[ime] open \"" + Runner.ime + "\" display=" + displayMode + " input=" + inputMode);
	}

	public Graphics getGraphics() {
		return new Graphics(Display.screen);
	}
}
