// Stand-in for the DoJa phone platform: the code reader "reads" the text the runner was given.
package com.nttdocomo.device;

import com.nttdocomo.system.InterruptedOperationException;

public class CodeReader {
	private static String text;
	private static final CodeReader reader = new CodeReader();
	private byte[] bytes;

	public static CodeReader getCodeReader(int id) {
		return reader;
	}

	/** For the runner: the text the next read() gives. */
	public static void setText(String s) {
		text = s;
	}

	public int[] getAvailableCodes() {
		return new int[] { 0 };
	}

	public void read() throws InterruptedOperationException {
		if (text == null)
			throw new InterruptedOperationException("no code text given");
		bytes = text.getBytes();
	}

	public byte[] getBytes() {
		return bytes;
	}
}
