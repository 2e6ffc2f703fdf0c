package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * データ消費インタフェースです。
 */
public interface StreamConsumer {
	/**
	 * データを消費します。
	 * @param stream データ入力ストリーム
	 */
	void consume(InputStream stream) throws IOException;
}
