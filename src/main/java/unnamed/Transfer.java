package unnamed;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Base class for a load operation performed over a connection.
 * <p>
 * Clients may register a LoadListener to be notified of completion
 * or failure of the transfer.
 *
 */
public abstract class Transfer {
	/** Optional listener for receiving notification of completion or failure. */
	public LoadListener listener;

	/** Exception thrown by transfer, if any. */
	public Throwable error;

	/**
	 * Return the URI associated with this operation.
	 */
	public abstract String getUrl();

	/**
	 * Return the operation type code for this transfer.
	 */
	public abstract int getAccessMode();

	/**
	 * Perform the transfer, execute finish(),
	 * then notify <code>listener</code> (if any).
	 */
	public final void perform(AppCanvas canvas) {
		Connection conn = null;
		// Order is open, process, finish, then onLoaded. An exception at any step, including one
		// thrown by onLoaded, records the error, then calls onLoadFailed and onError.
		try {
			conn = canvas.openConnection(this);
			process(conn);
			finish();
			if (listener != null)
				listener.onLoaded(this);
		} catch (Exception e) {
			e.printStackTrace();
			error = e;
			if (listener != null) {
				listener.onLoadFailed(this, e);
			}
			onError(e);
		} finally {
			// The connection is closed on every path; a failure to close is ignored.
			try {
				if (conn != null)
					conn.close();
			} catch (IOException e) {}
		}
	}

	/**
	 * Process the open connection.
	 */
	public abstract void process(Connection conn) throws Exception;

	/**
	 * Execute any finalization code after the connection has been processed.
	 */
	public abstract void finish() throws Exception;

	/**
	 * Execute any necessary response to a load failure.
	 */
	public abstract void onError(Exception e);

	/**
	 * Determine if any exceptions occurred during the load operation.
	 */
	public final boolean hasError() {
		// error is never cleared here, so this stays true after any failed perform.
		return (error != null);
	}
}
