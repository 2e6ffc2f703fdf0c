// Stand-in for the DoJa phone platform: the "http" scheme, DoJa's HttpConnection over java.net.HttpURLConnection.
package phone;

import com.nttdocomo.io.HttpConnection;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.io.Connection;

import org.microemu.microedition.io.ConnectorAdapter;

public final class Http extends ConnectorAdapter {
	public Connection open(String name, int mode, boolean timeouts) throws IOException {
		return new Conn(name);
	}

	/** Request method and properties, then the body into openOutputStream(), then connect() sends it all. */
	static final class Conn implements HttpConnection {
		private final String url;
		private final HttpURLConnection http;
		private ByteArrayOutputStream body;
		private boolean connected;

		Conn(String url) throws IOException {
			this.url = url;
			this.http = (HttpURLConnection) new URL(url).openConnection();
		}

		public void setRequestMethod(String method) throws IOException {
			http.setRequestMethod(method);
		}

		public void setRequestProperty(String key, String value) throws IOException {
			if (value != null)
				http.setRequestProperty(key, value);
		}

		public void setIfModifiedSince(long time) {
			http.setIfModifiedSince(time);
		}

		public OutputStream openOutputStream() throws IOException {
			if (connected)
				throw new IOException("already connected");
			if (body == null)
				body = new ByteArrayOutputStream();
			return body;
		}

		public DataOutputStream openDataOutputStream() throws IOException {
			return new DataOutputStream(openOutputStream());
		}

		public void connect() throws IOException {
			if (connected)
				return;
			connected = true;
			if (body != null) {
				http.setDoOutput(true);
				OutputStream out = http.getOutputStream();
				out.write(body.toByteArray());
				out.close();
			}
			http.getResponseCode();
		}

		public InputStream openInputStream() throws IOException {
			connect();
			return http.getInputStream();
		}

		public DataInputStream openDataInputStream() throws IOException {
			return new DataInputStream(openInputStream());
		}

		public int getResponseCode() throws IOException {
			connect();
			return http.getResponseCode();
		}

		public String getResponseMessage() throws IOException {
			connect();
			return http.getResponseMessage();
		}

		public String getURL() {
			return url;
		}

		public String getHeaderField(String name) {
			return http.getHeaderField(name);
		}

		public String getType() {
			return http.getContentType();
		}

		public String getEncoding() {
			return http.getContentEncoding();
		}

		public long getLength() {
			return http.getContentLengthLong();
		}

		public long getExpiration() {
			return http.getExpiration();
		}

		public long getDate() {
			return http.getDate();
		}

		public long getLastModified() {
			return http.getLastModified();
		}

		/**
		 * In this stub close does nothing, so the underlying HttpURLConnection is left as it is. A
		 * real Connection's close closes the connection.
		 */
		public void close() {
		}
	}
}
