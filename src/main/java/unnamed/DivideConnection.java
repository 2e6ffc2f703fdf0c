/*
 * Sends a request body over HTTP POST. Bodies larger than 10000 bytes are split into 9800-byte
 * pieces, each sent as its own request. The caller writes through the stream from
 * openOutputStream, and closing that stream stores the bytes here. connect then sends them, and
 * openInputStream returns a DivideInputStream that reads the reply across as many responses as the
 * server announces. Request properties and the output stream must be used before connect; response
 * getters and the input stream only work after it. The static accessors let the two stream classes
 * read and change the session, body, content type and connection held here.
 */
package unnamed;

import com.nttdocomo.io.ConnectionException;
import com.nttdocomo.io.HttpConnection;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.microedition.io.Connector;

/**
<p><code>DivideConnection</code>は、大きな送信データを分割してHTTPで転送する
			コネクションです。</p>
**/
public final class DivideConnection implements HttpConnection
{

	/**接続先のURL。**/
	private String url;

	/**実際の通信に使うコネクション。**/
	private HttpConnection connection;

	/**接続済みであることを表します。**/
	private boolean opened;

	/**コネクションがクローズされている状態を表します。**/
	private boolean closed;

	/**分割転送のセッションID。**/
	private String sessionId;

	/**リクエストに指定されたコンテント型。**/
	private String contentType;

	/**リクエストに指定されたIf-Modified-Sinceの値。**/
	private String ifModifiedSince;

	/**
	 * Content type put on each underlying request: the caller's type for a single request,
	 * application/gbxml for a divided one, and also set by DivideInputStream before it fetches
	 * later response pieces.
	 */
	private String currentContentType;

	/**
	 * Whole request body, set when the output stream is closed; while it is null, connect sends
	 * nothing.
	 */
	private byte[] body;

	/**
	 * Value for the X-expect-FO line written into the body's header block; set through
	 * setRequestProperty.
	 */
	private String expectFo;

	public DivideConnection(String url)
	{
		// Only stores the URL; no network access happens until connect.
		this.url = url;
	}

	/**
	 * 接続をクローズします。
	 * @throws IOException I/O 例外
	 */
	public void close() throws IOException
	{
		// Marks the connection closed first, so later stream or connect calls fail with
		// IOException; the finally drops the connection even if its close throws.
		this.closed = true;
		try
		{
			if (this.connection != null)
				this.connection.close();
			return;
		}
		finally
		{
			this.connection = null;
		}
	}

	public InputStream openInputStream() throws IOException
	{
		// Reading needs a completed connect, because the stream reads the headers of the last
		// response in its constructor.
		if (!this.opened)
			throw new RuntimeException();
		if (this.closed)
			throw new IOException();
		return new DivideInputStream(this, null);
	}

	public OutputStream openOutputStream() throws IOException
	{
		// Writing is only allowed before connect, since connect is what sends the buffered body.
		if (this.opened)
			throw new RuntimeException();
		if (this.closed)
			throw new IOException();
		return new DivideOutputStream(this, null);
	}

	/**
	 * コネクションを確立します。
	 * @throws IOException
	 */
	public void connect() throws IOException {
		try {
			// A second connect does nothing, so the body is not sent twice.
			if (this.opened)
				return;
			if (this.closed) {
				throw new IOException();
			}
			// If no output stream was closed, no request is made and no underlying connection
			// exists.
			if (this.body != null) {
				sendChunks();
			}
			this.opened = true;
		} catch (ConnectionException e) {
			throw e;
		}
	}

	private void sendChunks() throws IOException {
		int chunks;
		// Bodies up to 10000 bytes go in one request. Larger ones are cut into 9800-byte pieces,
		// rounded up: 25000 bytes gives 25000/9800 = 2 plus a 5400-byte remainder, so 3 requests.
		if (this.body.length == 0) {
			chunks = 1;
		} else if (this.body.length > 10000) {
			chunks = this.body.length / 9800;
			chunks += this.body.length % 9800 > 0 ? 1 : 0;
		} else {
			chunks = 1;
		}

		int position = 0;
		// A divided transfer always goes out as application/gbxml, and the caller's own type
		// travels in an X-Content-Type line instead.
		this.currentContentType = chunks > 1 ? "application/gbxml"
				: this.contentType;
		for (int count = 0; count < chunks; ++count) {
			openConnection();
			sendChunk(count + 1, chunks, position);
			// Advances by the full piece size; sendChunk trims the last piece to what remains.
			position += 9800;
		}
	}

	private void sendChunk(int count, int chunks, int position)
			throws IOException {
		OutputStream out = null;
		try {
			out = this.connection.openOutputStream();
			// Header lines are built in a byte buffer first, so they go out ahead of the body
			// bytes in the same request body.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Writer osw = new OutputStreamWriter(baos);
			if (chunks == 1) {
				// A single request carries a header block only when the caller's own type is
				// application/gbxml; an empty line ends the block.
				if ("application/gbxml".equals(this.currentContentType)) {
					if (this.expectFo != null) {
						osw.write("X-expect-FO: " + this.expectFo);
					}
					osw.write("\n\n");
				}
				osw.flush();
				out.write(baos.toByteArray());
				out.write(this.body);
				// 分割しない送信では応答の確認を呼び出し側に任せる
				return;
			} else {
				if (this.expectFo != null) {
					osw.write("X-expect-FO: " + this.expectFo + "\n");
				}
				// Every piece repeats the protocol version. The first piece also announces the
				// total count and the caller's headers, and later pieces send the session ID the
				// server gave in its first reply.
				osw.write("X-Divide-Protocol-Version: 1.0\n");
				if (count == 1) {
					osw.write("X-Divide-Max-Count: " + chunks + "\n");
					if (this.contentType != null) {
						osw.write("X-Content-Type: " + this.contentType + "\n");
					}
					if (this.ifModifiedSince != null) {
						osw.write("X-If-Modified-Since: "
								+ this.ifModifiedSince + "\n");
					}
				} else {
					osw.write("X-Divide-Session-ID: " + this.sessionId + "\n");
				}
				// This check comes before the start marker so the last piece is marked end; with
				// two or more pieces, the first piece is never the last.
				if (count == chunks) {
					osw.write("X-Divide-Transfer: end\n");
				} else if (count == 1) {
					osw.write("X-Divide-Transfer: start\n");
				}
				osw.write("X-Divide-Count: " + count + "\n");
				osw.write('\n');
				osw.flush();
				out.write(baos.toByteArray());
				// Each piece is 9800 bytes or whatever remains: for 25000 bytes, the third piece
				// starts at 19600 and carries 5400.
				int length = 9800;
				if (this.body.length - position < 9800) {
					length = this.body.length - position;
				}
				out.write(this.body, position, length);
			}
		} finally {
			// Closing the output finishes the request body; connect then sends it and reads the
			// response.
			if (out != null)
				out.close();
			this.connection.connect();
		}
		// Reached only for divided transfers; every piece must be answered with status 200.
		if (this.connection.getResponseCode() != 200) {
			throw new IOException();
		}
		// The response to the last piece is left for DivideInputStream, which reads its headers
		// and body.
		if (count == chunks) {
			return;
		}
		String protocolVer;
		// Replies to the earlier pieces must confirm protocol version 1.0; the version value,
		// possibly null, becomes the exception message.
		if ((protocolVer = this.connection
				.getHeaderField("X-Divide-Protocol-Version")) == null
				|| !protocolVer.equals("1.0")) {
			throw new IOException(protocolVer);
		}
		// The reply to the first piece supplies the session ID that pieces 2 onward send back.
		if (count == 1) {
			this.sessionId = this.connection
					.getHeaderField("X-Divide-Session-ID");
			if (this.sessionId == null)
				throw new IOException();
		}
	}

	/**
	 * コンテントの長さを取得します。
	 * 接続前に呼び出すと RuntimeException が発生します。
	 * @return コンテントの長さ(byte数)。
	 */
	public long getLength()
	{
		if (!this.opened)
			throw new RuntimeException();
		// Delegates to the connection of the most recent request: the reply to the last piece, or
		// a later receive-request made by DivideInputStream.
		return this.connection.getLength();
	}

	/**
	 * コンテントのデータ型を取得します。
	 * 接続前に呼び出すと RuntimeException が発生します。
	 * @return コンテントのデータ型。
	 */
	public String getType()
	{
		if (!this.opened)
			throw new RuntimeException();
		return this.connection.getType();
	}

	/**
	 * コンテントのエンコード方式を取得します。
	 * 接続前に呼び出すと RuntimeException が発生します。
	 * @return コンテントのエンコード方式。
	 */
	public String getEncoding()
	{
		if (!this.opened)
			throw new RuntimeException();
		return this.connection.getEncoding();
	}

	/**
	 * 名前で指定したHTTPヘッダー情報を取得します。
	 * 接続前に呼び出すと RuntimeException が発生します。
	 * @param name 取得したいフィールド名。
	 * @return フィールド値。
	 */
	public String getHeaderField(String name)
	{
		if (!this.opened)
			throw new RuntimeException();
		return this.connection.getHeaderField(name);
	}

	/**URLの取得*/
	public String getURL()
	{
		return this.url;
	}

	/**
	 * 指定されたリクエストメソッドは使われず、送信は常にPOSTで行われます。
	 * 接続が確立された後でコールされるとRuntimeException例外が発生します。
	 */
	public void setRequestMethod(String method) throws IOException
	{
		if (this.opened)
			throw new RuntimeException();
	}

	/**
	 * リクエストのプロパティ値の設定を行います。
	 * "Content-Type"、"If-Modified-Since"、"X-expect-FO" の値だけが保持されます。
	 * 接続が確立された後でコールされるとRuntimeException例外が発生します。
	 * @param property リクエストヘッダーにおけるプロパティ名。
	 * @param value プロパティに対する値。
	 */
	public void setRequestProperty(String property, String value) throws IOException
	{
		if (this.opened)
			throw new RuntimeException();
		if ("Content-Type".equals(property))
		{
			this.contentType = value;
		}
		else if ("If-Modified-Since".equals(property))
		{
			this.ifModifiedSince = value;
		}
		else if ("X-expect-FO".equals(property))
		{
			this.expectFo = value;
		}
	}

	public void setIfModifiedSince(long l)
	{
	}

	/**
	 * HTTP レスポンスコードを取得します。
	 * 接続前に呼び出すと RuntimeException が発生します。
	 * @return HTTPレスポンスコード。
	 */
	public int getResponseCode() throws IOException
	{
		if (!this.opened)
			throw new RuntimeException();
		return this.connection.getResponseCode();
	}

	/**
	 * HTTP レスポンスメッセージを取得します。
	 * 接続前に呼び出すと RuntimeException が発生します。
	 * @return HTTPレスポンスメッセージ。
	 */
	public String getResponseMessage() throws IOException
	{
		if (!this.opened)
			throw new RuntimeException();
		return this.connection.getResponseMessage();
	}

	/**
	 * HTTPの有効期限を取得します。
	 * 接続前に呼び出すと RuntimeException が発生します。
	 * @return HTTPの有効期限。
	 */
	public long getExpiration()
	{
		if (!this.opened)
			throw new RuntimeException();
		return this.connection.getExpiration();
	}

	/**
	 * HTTPのデータ生成時間を取得します。
	 * 接続前に呼び出すと RuntimeException が発生します。
	 * @return HTTPのデータ生成時間。
	 */
	public long getDate()
	{
		if (!this.opened)
			throw new RuntimeException();
		return this.connection.getDate();
	}

	public long getLastModified()
	{
		if (!this.opened)
			throw new RuntimeException();
		return this.connection.getLastModified();
	}

	public DataInputStream openDataInputStream() throws IOException
	{
		throw new RuntimeException("Not supported operation");
	}

	public DataOutputStream openDataOutputStream() throws IOException
	{
		throw new RuntimeException("Not supported operation");
	}

	private void openConnection() throws IOException
	{
		try
		{
			// A failure closing the previous request is ignored, so the next one can still be
			// opened.
			if (this.connection != null)
				this.connection.close();
		}
		catch (IOException localIOException)
		{
		}
		// The true argument asks Connector for timeout exceptions; each call creates a new POST
		// request carrying the current content type.
		this.connection = ((HttpConnection) Connector.open(this.url, Connector.READ_WRITE, true));
		this.connection.setRequestMethod("POST");
		this.connection.setRequestProperty("Content-Type",
				this.currentContentType);
	}

	/**
	 * Static accessors give the stream classes access to private state; each setter returns the
	 * value it stored.
	 */
	public static final HttpConnection getConnection(DivideConnection conn) {
		return conn.connection;
	}

	public static final String setSessionId(DivideConnection conn, String val) {
		return conn.sessionId = val;
	}

	public static final String setContentType(DivideConnection conn, String val) {
		return conn.currentContentType = val;
	}

	public static final void reconnect(DivideConnection conn) throws IOException {
		conn.openConnection();
	}

	public static final String getSessionId(DivideConnection conn) {
		return conn.sessionId;
	}

	public static final byte[] setBody(DivideConnection conn, byte[] val) {
		return conn.body = val;
	}

}
