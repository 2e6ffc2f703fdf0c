/*
 * Checked exception that only passes its message on to Exception.
 */
package unnamed;

/**
 * マークアップの形式が不正なときに発生する例外です。
 */
public final class MarkupException extends Exception {
	public MarkupException(String message) {
		super(message);
	}
}
