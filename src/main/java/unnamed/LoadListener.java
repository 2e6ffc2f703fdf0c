package unnamed;

/**
 * Interface implemented by classes which need to be notified
 * of the completion or failure of a Transfer.
 *
 */
public interface LoadListener {

	/**
	 * Called when a load operation has been completed.
	 */
	void onLoaded(Transfer l);

	/**
	 * Called when a load operation failed.
	 */
	void onLoadFailed(Transfer l, Exception t);
}
