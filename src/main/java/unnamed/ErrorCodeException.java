/*
 * Exception whose message is "error code " plus the number, e.g. "error code 3".
 */
package unnamed;

/**
 * エラーの種類を表すコードを持つ例外です。
 */
public final class ErrorCodeException extends Exception {
	public int code;

	public ErrorCodeException(int code) {
		super("error code " + code);
		this.code = code;
	}
}
