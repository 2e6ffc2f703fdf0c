// Stand-in for the DoJa phone platform: the camera "takes" the picture the runner was given.
package com.nttdocomo.device;

import com.nttdocomo.system.InterruptedOperationException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Camera {
	private static byte[] picture;
	private static final Camera camera = new Camera();
	private byte[] taken;

	public static Camera getCamera(int id) {
		return camera;
	}

	/** For the runner: the bytes the next takePicture() gives. */
	public static void setPicture(byte[] bytes) {
		picture = bytes;
	}

	public void takePicture() throws InterruptedOperationException {
		if (picture == null)
			throw new InterruptedOperationException("no camera picture given");
		taken = picture;
	}

	public void setAttribute(int attr, int value) {
	}

	public InputStream getInputStream(int index) throws IOException {
		if (taken == null || index != 0)
			throw new IOException("no picture " + index);
		return new ByteArrayInputStream(taken);
	}
}
