/*
 * Writes a node tree as XML text in Shift_JIS, choosing by each object's type. Text is escaped,
 * binary values become Base64, and models are written through their source or root. Elements are
 * written with namespace declarations before attributes, then their children. An InstanceElement
 * writes its current instance data in place of its children and its src attribute.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * ノードの木をMarkupParserが読み戻せるXMLの文字列(Shift_JIS)として書き出します。
 */
public final class DocumentSerializer {
	private Node node;

	public DocumentSerializer(Node node) {
		this.node = node;
	}

	public final void serialize(OutputStream out) throws IOException {
		// The writer is flushed but not closed, so buffered characters reach out while out itself
		// stays open for the caller.
		Writer writer = new OutputStreamWriter(out, "SJIS");
		write(writer, this.node);
		writer.flush();
	}

	/**
	 * Objects of any other type write nothing.
	 */
	private void write(Writer w, Object node) throws IOException {
		if (node instanceof String) {
			w.write(escape((String) node));
		} else if (node instanceof BinaryValue) {
			w.write(base64(((BinaryValue) node).data));
		} else if (node instanceof FormModel && ((FormModel) node).source != null) {
			write(w, ((FormModel) node).source);
		} else if (node instanceof Model) {
			write(w, ((Model) node).root);
		} else if (node instanceof ContainerNode) {
			ContainerNode e = (ContainerNode) node;
			String name = e.prefix == null ? e.localName : e.prefix + ":" + e.localName;
			w.write("<" + name);
			for (int i = 0; i < e.getPropertyCount(); i++) {
				w.write(" " + e.getPropertyName(i) + "=\"" + escape(e.getPropertyValue(i)) + "\"");
			}
			for (int i = 0; e.attributes != null && i < e.attributes.size(); i++) {
				AttributeEntry a = (AttributeEntry) e.attributes.elementAt(i);
				if (e instanceof InstanceElement && "src".equals(a.name)) {
					continue; // the data written below stands for it
				}
				w.write(" " + (a.prefix == null ? a.name : a.prefix + ":" + a.name) + "=\"" + escape(a.value) + "\"");
			}
			w.write(">");
			if (e instanceof InstanceElement) {
				// the instance is written with its data as it is now
				write(w, ((InstanceElement) e).getInstanceData());
			} else {
				for (int i = 0; i < e.getChildCount(); i++) {
					write(w, e.getChild(i));
				}
			}
			// An element without children still gets a separate end tag, as in <a></a>.
			w.write("</" + name + ">");
		}
	}

	private static final String DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * バイナリの値をBase64の文字列にします。
	 */
	private static String base64(byte[] data) {
		StringBuffer sb = new StringBuffer();
		// Each pass packs up to three bytes into a 24-bit number n and emits four 6-bit digits;
		// null data gives an empty string.
		for (int i = 0; data != null && i < data.length; i += 3) {
			int n = (data[i] & 0xff) << 16 | (i + 1 < data.length ? (data[i + 1] & 0xff) << 8 : 0) | (i + 2 < data.length ? data[i + 2] & 0xff : 0);
			for (int k = 0; k < 4; k++) {
				// Digit k is real while i + k - 1 is inside the data. So a final single byte gives
				// two digits and "==", and two bytes give three digits and "="; the one byte 77
				// yields TQ==.
				sb.append(i + k - 1 < data.length ? DIGITS.charAt(n >> (18 - k * 6) & 63) : '=');
			}
		}
		return sb.toString();
	}

	private static String escape(String s) {
		StringBuffer sb = new StringBuffer();
		// Only <, >, & and the double quote are replaced, which covers text and double-quoted
		// attribute values.
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '<') {
				sb.append("&lt;");
			} else if (c == '>') {
				sb.append("&gt;");
			} else if (c == '&') {
				sb.append("&amp;");
			} else if (c == '"') {
				sb.append("&quot;");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
