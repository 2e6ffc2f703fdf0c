/*
 * Request created with application/xml whose response stream is handed to the consumer; sending,
 * error handling and writing a body do nothing here.
 */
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

	public final void send() throws Exception {
	}

	public final void handleError(Exception e) {
	}

	public final void writeBody(OutputStream os) throws IOException {
	}

	public final void readResponse(InputStream in) throws IOException, MarkupException {
		consumer.consume(in);
	}
}
