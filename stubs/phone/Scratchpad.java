// Stand-in for the DoJa phone platform: the "scratchpad" scheme, scratchpad N is file scratchpad-N.bin.
package phone;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.StreamConnection;

import org.microemu.microedition.io.ConnectorAdapter;

/** URL scratchpad:///N[;pos=P]; files go in the folder of system property grain.scratchpad (default "."). */
public final class Scratchpad extends ConnectorAdapter {
	public Connection open(String name, int mode, boolean timeouts) throws IOException {
		String rest = name.substring(name.indexOf(':') + 1);
		while (rest.startsWith("/"))
			rest = rest.substring(1);
		int pos = 0, semi = rest.indexOf(';');
		if (semi >= 0) {
			String params = rest.substring(semi + 1);
			rest = rest.substring(0, semi);
			int p = params.indexOf("pos=");
			if (p >= 0) {
				int end = params.indexOf(';', p);
				pos = Integer.parseInt(params.substring(p + 4, end < 0 ? params.length() : end).trim());
			}
		}
		int number;
		try {
			number = Integer.parseInt(rest.trim());
		} catch (NumberFormatException e) {
			throw new IOException("bad scratchpad URL: " + name);
		}
		File file = new File(System.getProperty("grain.scratchpad", "."), "scratchpad-" + number + ".bin");
		return new Conn(file, pos);
	}

	/** Reads from pos; writing keeps the bytes before pos and replaces the rest when closed. */
	static final class Conn implements StreamConnection {
		private final File file;
		private final int pos;

		Conn(File file, int pos) {
			this.file = file;
			this.pos = pos;
		}

		private byte[] content() throws IOException {
			if (!file.exists())
				return new byte[0];
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
			} finally {
				in.close();
			}
			return out.toByteArray();
		}

		public InputStream openInputStream() throws IOException {
			byte[] all = content();
			int from = Math.min(pos, all.length);
			return new ByteArrayInputStream(all, from, all.length - from);
		}

		public DataInputStream openDataInputStream() throws IOException {
			return new DataInputStream(openInputStream());
		}

		public OutputStream openOutputStream() throws IOException {
			return new ByteArrayOutputStream() {
				private boolean closed;

				// The file is written only when this stream closes, and it ends right after the
				// new bytes, so any scratchpad bytes after them are lost. On DoJa the scratchpad
				// keeps the fixed size set in the application descriptor, and writing at pos
				// leaves the bytes after the written ones in place.
				public void close() throws IOException {
					if (closed)
						return;
					closed = true;
					byte[] old = content();
					byte[] head = new byte[pos];
					System.arraycopy(old, 0, head, 0, Math.min(pos, old.length));
					OutputStream out = new FileOutputStream(file);
					try {
						out.write(head);
						writeTo(out);
					} finally {
						out.close();
					}
				}
			};
		}

		public DataOutputStream openDataOutputStream() throws IOException {
			return new DataOutputStream(openOutputStream());
		}

		public void close() {
		}
	}
}
