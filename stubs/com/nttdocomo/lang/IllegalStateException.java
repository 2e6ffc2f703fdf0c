// Stand-in for the DoJa phone platform: DoJa's own IllegalStateException.
package com.nttdocomo.lang;

public class IllegalStateException extends RuntimeException {
	public IllegalStateException() {
	}

	public IllegalStateException(String message) {
		super(message);
	}
}
