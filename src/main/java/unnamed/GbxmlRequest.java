/*
 * Fetches a markup document over a connection and passes the parsed result on. Without a target
 * instance it requests a whole form: it adds a fixed request header, parses the SJIS-decoded
 * response in form mode, and send starts a LoadThread that installs the form. With a target
 * instance, the parsed document becomes that instance's data. While the form is still loading it
 * is set directly; otherwise the loader is run on the calling thread. Failures are shown on the
 * canvas with a message chosen by the kind of exception.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;

public final class GbxmlRequest extends BaseRequest {
	
	private Node body;
	private InstanceElement target;
	private Model document;
	private LoadThread loader;
	
	public GbxmlRequest(AppCanvas canvas, String uri, Node body) {
		super(uri, "application/gbxml");
		this.loader = new LoadThread(canvas);
		this.body = body;
	}
	
	public GbxmlRequest(AppCanvas canvas, InstanceElement target, String uri, Node body) {
		this(canvas, uri, body);
		this.target = target;
		this.body = body;
	}
	
	public final void prepareConnection(Connection connection) throws Exception {
		if (this.target == null) {
			DivideConnection http = (DivideConnection) connection;
			http.setRequestProperty("X-expect-FO", "gud");
		}
		super.prepareConnection(connection);
	}
	
	public final void writeBody(OutputStream output) throws IOException {
		if (this.body == null) {
			return;
		}
		// The request body, when present, is serialized straight onto the connection's output
		// stream.
		DocumentSerializer writer = new DocumentSerializer(this.body);
		writer.serialize(output);
	}
	
	public final void readResponse(InputStream input) throws IOException, MarkupException {
		boolean form = this.target == null;
		// The last argument is true only for form requests, so instance data is parsed differently
		// from a form.
		MarkupParser parser = new MarkupParser(StreamUtils.decode(input, "SJIS"), this.url, form);
		parser.parse();
		this.document = parser.getRoot();
	}
	
	public final void send() throws Exception {
		if (this.target == null) {
			this.loader.setForm((FormModel) this.document);
		} else if (this.loader.owner.loading) {
			// an instance's src read while its form is built: the form's own thread binds and shows it
			this.target.setInstanceRoot(this.document);
			return;
		} else {
			// an answer for an instance is put in place on this thread, before the listener hears of it
			this.loader.setInstanceDocument(this.target, this.document);
			this.loader.run();
			return;
		}
		this.loader.start();
	}
	
	/**
	 * IOException is treated as a transfer failure and MarkupException as a parse failure; any
	 * other exception gets a generic message.
	 */
	public final void handleError(Exception e) {
		AppCanvas control = this.loader.owner;
		if (e instanceof IOException) {
			control.showError("通信エラーによりフォームの取得に失敗しました。\n基本設定を確認してください。\n", e);
		} else if (e instanceof MarkupException) {
			control.showError("取得したフォームの解析が解析できません。\n", e);
		} else {
			control.showError("予期しないエラーにより初期化に失敗しました。", e);
		}
	}
	
}
