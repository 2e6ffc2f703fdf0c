/*
 * Reads the response to a DivideConnection request and joins a reply that the server delivers in
 * several pieces. The constructor inspects the headers of the owner's current response; for a
 * divided reply it records the session ID and the piece count. When one piece's stream ends, read
 * sends a receive-request POST for the next piece on a fresh connection and continues reading from
 * that piece's body.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public final class DivideInputStream extends InputStream
{
	private final DivideConnection owner;
	/**
	 * 1-based index of the piece being read; stays 1 for an undivided reply.
	 */
	private int chunkIndex;
	private int chunkCount;
	private InputStream stream;

	private DivideInputStream(DivideConnection owner) throws IOException
	{
		this.owner = owner;
		this.chunkIndex = 1;
		this.chunkCount = 1;
		this.stream = null;
		String protocolVer;
		// Without the protocol header, the response is treated as one ordinary reply.
		if ((protocolVer = DivideConnection.getConnection(owner).getHeaderField("X-Divide-Protocol-Version")) != null)
		{
			if (!protocolVer.equals("1.0"))
				throw new IOException(protocolVer);
			DivideConnection.setSessionId(owner,
					DivideConnection.getConnection(owner).getHeaderField(
							"X-Divide-Session-ID"));
			try
			{
				// A missing or non-numeric count fails here, because Integer.parseInt throws
				// NumberFormatException in both cases.
				this.chunkCount = Integer.parseInt(DivideConnection.getConnection(owner).getHeaderField("X-Divide-Max-Count"));
			}
			catch (NumberFormatException e)
			{
				throw new IOException(e.toString());
			}
		}
		this.stream = DivideConnection.getConnection(owner).openInputStream();
	}

	public int read() throws IOException
	{
		int b;
		// Only the single-byte read is overridden; the inherited array reads call it repeatedly,
		// so they also cross piece boundaries. With 3 pieces, a caller sees the bytes of piece 1,
		// then pieces 2 and 3, then -1.
		if ((b = this.stream.read()) == -1)
			if (this.chunkIndex < this.chunkCount)
			{
				int nextChunkIndex = this.chunkIndex + 1;
				try
				{
					this.stream.close();
				}
				catch (IOException localIOException)
				{
				}
				DivideConnection.setContentType(this.owner, "application/gbxml");
				DivideConnection.reconnect(this.owner);
				sendReceiveRequest(nextChunkIndex);
				DivideConnection.getConnection(this.owner).connect();
				String protocolVer;
				if (((protocolVer = DivideConnection.getConnection(this.owner).getHeaderField("X-Divide-Protocol-Version")) == null)
						|| (!protocolVer.equals("1.0")))
					throw new IOException(protocolVer);
				// The reply must carry the number of the piece that was asked for.
				if (!DivideConnection.getConnection(this.owner).getHeaderField("X-Divide-Count").equals(String.valueOf(nextChunkIndex)))
					throw new IOException();
				this.stream = DivideConnection.getConnection(this.owner).openInputStream();
				this.chunkIndex = nextChunkIndex;
				b = this.stream.read();
			}
		return b;
	}

	public void close() throws IOException
	{
		if (this.stream != null)
			this.stream.close();
	}

	private void sendReceiveRequest(int chunk) throws IOException
	{
		Writer writer = null;
		try
		{
			// The request body is only a header block ending in an empty line; closing the writer
			// in finally closes the connection's output stream before connect.
			writer = new OutputStreamWriter(DivideConnection.getConnection(this.owner).openOutputStream());
			writer.write("X-Divide-Protocol-Version: 1.0\n");
			writer.write("X-Divide-Session-ID: " + DivideConnection.getSessionId(this.owner) + "\n");
			writer.write("X-Divide-Transfer: receive-request\n");
			writer.write("X-Divide-Count: " + chunk + "\n\n");
		}
		finally
		{
			if (writer != null)
				writer.close();
		}
	}

	public DivideInputStream(DivideConnection dc, DivideAccessTag dat)
			throws IOException
	{
		this(dc);
	}
}
