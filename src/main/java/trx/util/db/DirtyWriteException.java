package trx.util.db;

/**
 * Thrown when a guarded update matched no row because the row changed
 * since it was read
 */
public class DirtyWriteException extends Exception {

	/**
	 * Default constructor
	 */
	public DirtyWriteException() {
		super();
	}
}
