// Stand-in for the DoJa phone platform: a full-screen frame on the 240x240 phone screen.
package com.nttdocomo.ui;

public abstract class Frame {
	private final String[] softLabels = new String[2];

	public int getWidth() {
		return Display.WIDTH;
	}

	public int getHeight() {
		return Display.HEIGHT;
	}

	public void setSoftLabel(int key, String label) {
		softLabels[key] = label;
	}

	/** For the runner: the label of soft key 0 (soft1) or 1 (soft2). */
	public String getSoftLabel(int key) {
		return softLabels[key];
	}
}
