package trx.tools.load;

/**
 * A loader exception
 * 
 * 
 */
public class LoadException extends Exception {

	/**
	 * Default constructor
	 */
	public LoadException() {
		super();
	}

	/**
	 * Construct with a message
	 * 
	 * @param message
	 */
	public LoadException(String message) {
		super(message);
	}
	
	/**
	 * Construct with a message and cause
	 * 
	 * @param message
	 * @param cause
	 */
	public LoadException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Construct with a cause
	 * 
	 * @param cause
	 */
	public LoadException(Throwable cause) {
		super(cause);
	}
	
}
