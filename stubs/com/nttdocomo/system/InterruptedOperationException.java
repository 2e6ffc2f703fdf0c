// Stand-in for the DoJa phone platform: an operation (camera, code reader) was interrupted.
package com.nttdocomo.system;

public class InterruptedOperationException extends Exception {
	public InterruptedOperationException() {
	}

	public InterruptedOperationException(String message) {
		super(message);
	}
}
