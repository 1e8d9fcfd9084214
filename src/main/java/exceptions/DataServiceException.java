package exceptions;

/** The data service answered with an error. */
public class DataServiceException extends Exception {
    /**
     * Carries only the message, with no cause.
     */
    public DataServiceException(String message) {
        super(message);
    }
}
