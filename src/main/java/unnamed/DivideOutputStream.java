/*
 * Collects every written byte in memory. On close it hands the bytes to the owning
 * DivideConnection as its body, which connect sends later.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class DivideOutputStream extends OutputStream
{
	private final DivideConnection owner;
	private ByteArrayOutputStream buffer;

	private DivideOutputStream(DivideConnection owner)
	{
		this.owner = owner;
		this.buffer = new ByteArrayOutputStream();
	}

	public void write(int b) throws IOException
	{
		// After close the buffer is gone, so any further write fails with IOException.
		if (this.buffer == null)
			throw new IOException();
		this.buffer.write(b);
	}

	public void write(byte[] b, int offset, int length) throws IOException
	{
		if (this.buffer == null)
			throw new IOException();
		this.buffer.write(b, offset, length);
	}

	public void write(byte[] b) throws IOException
	{
		if (this.buffer == null)
			throw new IOException();
		this.buffer.write(b);
	}

	public void close() throws IOException
	{
		// A second close does nothing and leaves the stored body unchanged.
		if (this.buffer == null)
			return;
		this.buffer.close();
		DivideConnection.setBody(this.owner, this.buffer.toByteArray());
		this.buffer = null;
	}

	public DivideOutputStream(DivideConnection dc, DivideAccessTag dat)
	{
		this(dc);
	}
}
