// Stand-in for the DoJa phone platform: an I/O failure with a DoJa status code.
package com.nttdocomo.io;

import java.io.IOException;

public class ConnectionException extends IOException {
	private final int status;

	public ConnectionException(int status) {
		this(status, null);
	}

	public ConnectionException(int status, String message) {
		super(message);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
