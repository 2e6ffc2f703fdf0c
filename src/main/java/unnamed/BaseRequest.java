/*
 * POSTs a body over an HTTP connection and reads the reply as one Transfer step. process fixes the
 * order: prepareConnection sets the method and content type, and writeBody fills the output
 * stream, which is closed before connect. readResponse then reads the input stream, which is
 * closed even when reading throws. finish and onError hand over to the subclass's send and
 * handleError.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

import com.nttdocomo.io.HttpConnection;

/**
 * HTTPでPOSTし、応答を読む転送の基底クラスです。
 */
public abstract class BaseRequest extends Transfer {
	/** 送信先のURL。 */
	public String url;

	/** 送信データのコンテント型。 */
	public String contentType;

	public BaseRequest(String url, String contentType) {
		this.url = url;
		this.contentType = contentType;
	}

	public final String getUrl() {
		return this.url;
	}

	/**
	 * Read and write access, since process both sends a body and reads the reply.
	 */
	public final int getAccessMode() {
		return Connector.READ_WRITE;
	}

	public void prepareConnection(Connection connection) throws Exception {
		HttpConnection http = (HttpConnection) connection;
		http.setRequestMethod(HttpConnection.POST);
		http.setRequestProperty("Content-Type", this.contentType);
	}

	public final void process(Connection connection) throws Exception {
		HttpConnection http = (HttpConnection) connection;
		prepareConnection(http);
		OutputStream out = http.openOutputStream();
		writeBody(out);
		out.close();
		http.connect();
		InputStream in = http.openInputStream();
		try {
			readResponse(in);
		} finally {
			in.close();
		}
	}

	public final void finish() throws Exception {
		send();
	}

	public final void onError(Exception e) {
		handleError(e);
	}

	public abstract void writeBody(OutputStream out) throws java.io.IOException;

	public abstract void readResponse(InputStream in) throws Exception;

	public abstract void send() throws Exception;

	public abstract void handleError(Exception e);
}
