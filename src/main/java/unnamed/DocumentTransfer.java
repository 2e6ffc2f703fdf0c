/*
 * Moves a FormModel over a read-write connection in one direction, chosen by the constructor. An
 * instance built with a document writes it in process. An instance built with a canvas reads a
 * document in process, and finish then hands it to a LoadThread and starts that thread. Both
 * directions use the same framing: the decimal length of the base URL, a ':' byte, the base URL
 * bytes, then the serialized document. On read, the rest of the stream is decoded as SJIS and
 * parsed with that base URL.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public final class DocumentTransfer extends Transfer {
	private String url;
	private FormModel document;
	private LoadThread sender;

	public static final Transfer create(String url, FormModel document) {
		return new DocumentTransfer(url, document);
	}

	public static final Transfer create(String url, AppCanvas canvas) {
		return new DocumentTransfer(url, canvas);
	}

	private DocumentTransfer(String url, FormModel document) {
		this.url = url;
		this.document = document;
	}

	private DocumentTransfer(String url, AppCanvas canvas) {
		this.url = url;
		this.sender = new LoadThread(canvas);
	}

	private void write(Connection conn) throws IOException {
		OutputConnection c = (OutputConnection)conn;
		OutputStream out = null;

		try {
			out = c.openOutputStream();
			// header: length of the base URL, ':' and the base URL, then the serialized document
			byte[] data = this.document.baseUrl.getBytes();
			out.write(String.valueOf(data.length).getBytes());
			// 58 is the byte value of ':', the separator that read scans for.
			out.write(58);
			out.write(data);
			DocumentSerializer ser = new DocumentSerializer(this.document);
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			ser.serialize(buf);
			data = buf.toByteArray();

			// Each serialized byte is also echoed to standard output as hex before the bytes are
			// sent.
			for(int v = 0; v < data.length; ++v) {
				String hex;
				if ((hex = Integer.toHexString(data[v])).length() == 1) {
					System.out.print("0");
				}

				System.out.print(hex);
			}

			out.write(data);
		} catch (Throwable e) {
			if (out != null) {
				out.close();
			}

			throw e;
		}

		if (out != null) {
			out.close();
		}
	}

	private void read(Connection conn) throws IOException, MarkupException {
		InputConnection c = (InputConnection)conn;
		InputStream in = null;

		try {
			in = c.openInputStream();
			// header: decimal length of the base URL terminated by ':'
			StringBuffer s = new StringBuffer();

			// Characters before ':' are collected as the length. Reaching end of stream first, or
			// a negative length, raises a parse error, and non-digit text fails inside parseInt.
			while(true) {
				int ch;
				if ((ch = in.read()) == -1) {
					throw new RuntimeException("parse error while loading document");
				}

				if ((char)ch == ':') {
					int length = Integer.parseInt(s.toString());
					if (length < 0) {
						throw new RuntimeException("parse error while loading document");
					}

					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					// Exactly length bytes are read as the base URL. For example, a header of "5:"
					// is followed by five URL bytes and then the document body.
					for(int n = 0; n < length; ++n) {
						int b;
						if ((b = in.read()) == -1) {
							throw new RuntimeException("parse error while loading document");
						}

						buf.write(b);
					}

					byte[] data = buf.toByteArray();
					// The parser consumes the rest of the stream, and its root replaces document
					// so that finish can pass it on.
					MarkupParser parser;
					(parser = new MarkupParser(StreamUtils.decode(in, "SJIS"), new String(data), true)).parse();
					this.document = (FormModel)parser.getRoot();
					break;
				}

				s.append((char)ch);
			}
		} catch (Throwable e) {
			if (in != null) {
				in.close();
			}

			throw e;
		}

		if (in != null) {
			in.close();
		}
	}

	public final String getUrl() {
		return this.url;
	}

	/**
	 * The direction depends on whether document is set: the document constructor writes, and the
	 * canvas constructor reads.
	 */
	public final void process(Connection connection) throws IOException, MarkupException {
		if (this.document != null) {
			this.write(connection);
		} else {
			this.read(connection);
		}
	}

	public final int getAccessMode() {
		return Connector.READ_WRITE;
	}

	/**
	 * Only the canvas-built instance has a sender. It receives the document that process read, so
	 * process must run before finish.
	 */
	public final void finish() throws Exception {
		if (this.sender == null) {
			return;
		}

		this.sender.setForm(this.document);
		this.sender.start();
	}

	public final void onError(Exception ioe) {
	}
}
