package trx.util;

/**
 * An extension of java.lang.Exception.
 *
 */
public class AdvancedMathException extends java.lang.Exception {

    /**
     * Creates an instance of AdvancedMathException with the specified message.
     * @param message String description/explanation of the exception.
     */
    public AdvancedMathException(String message) {
        super(message);
    }

}
