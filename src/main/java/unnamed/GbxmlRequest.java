package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;

public final class GbxmlRequest extends BaseRequest {
	
	private Node body;
	private InstanceElement model;
	private Model instance;
	private LoadThread loader;
	
	public GbxmlRequest(AppCanvas control, String uri, Node context) {
		super(uri, "application/gbxml");
		this.loader = new LoadThread(control);
		this.body = context;
	}
	
	public GbxmlRequest(AppCanvas control, InstanceElement updater, String uri, Node context) {
		this(control, uri, context);
		this.model = updater;
		this.body = context;
	}
	
	public final void prepareConnection(Connection connection) throws Exception {
		if (this.model == null) {
			DivideConnection http = (DivideConnection) connection;
			http.setRequestProperty("X-expect-FO", "gud");
		}
		super.prepareConnection(connection);
	}
	
	public final void writeBody(OutputStream output) throws IOException {
		if (this.body == null) {
			return;
		}
		DocumentSerializer writer = new DocumentSerializer(this.body);
		writer.serialize(output);
	}
	
	public final void readResponse(InputStream input) throws IOException, MarkupException {
		boolean modexml = this.model == null;
		MarkupParser parser = new MarkupParser(StreamUtils.decode(input, "SJIS"), this.url, modexml);
		parser.parse();
		this.instance = (FormModel) parser.getRoot();
	}
	
	public final void send() throws Exception {
		if (this.model == null) {
			this.loader.setInstance((FormModel) this.instance);
		} else if (this.loader.owner.loading) {
			// an instance's src read while its form is built: the form's own thread binds and shows it
			this.model.setInstanceRoot(this.instance);
			return;
		} else {
			this.loader.setModelInstance(this.model, this.instance);
		}
		this.loader.start();
	}
	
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
