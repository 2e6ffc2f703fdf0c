// Stand-in for the DoJa phone platform: a dialog is printed and answered at once with OK.
package com.nttdocomo.ui;

public class Dialog {
	/** The title and text of the last dialog shown, for tests. */
	public static String lastTitle, lastText;
	private final String title;
	private String text = "";

	public Dialog(int type, String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int show() {
		lastTitle = title;
		lastText = text;
		System.out.println("[dialog] " + title + ": " + text);
		return 1;
	}
}
