/*
 * Reads a stream to its end in 1024-byte chunks held in memory, then decodes all the bytes at once
 * in the given encoding.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ストリームを扱うユーティリティです。
 */
public final class StreamUtils {
	/**
	 * ストリームを最後まで読み、指定された文字コードで文字列にします。
	 */
	public static final String decode(InputStream in, String encoding) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int count;
		while ((count = in.read(buf)) != -1) {
			out.write(buf, 0, count);
		}
		// Decoding once at the end keeps a multibyte character split across two chunks intact; the
		// stream is left open for the caller.
		return new String(out.toByteArray(), encoding);
	}
}
