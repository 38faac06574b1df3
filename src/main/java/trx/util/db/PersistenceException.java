package trx.util.db;

/**
 * A persistence exception
 */
public class PersistenceException extends Exception {

	/**
	 * Construct with a message
	 * 
	 * @param message
	 */
	public PersistenceException(String message) {
		super(message);
	}

	/**
	 * Construct with a message and cause
	 * 
	 * @param message
	 * @param cause
	 */
	public PersistenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
