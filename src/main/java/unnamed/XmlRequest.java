package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class XmlRequest extends BaseRequest {
	public StreamConsumer consumer;

	public XmlRequest(String action, StreamConsumer consumer) {
		super(action, "application/xml");
		this.consumer = consumer;
	}

	public final void prepare() throws Exception {
	}

	public final void onError(Exception e) {
	}

	public final void write(OutputStream os) throws IOException {
	}

	public final void readResponse(InputStream in) throws IOException, ParseException {
		consumer.consume(in);
	}
}
