package exceptions;

/** Data for a map feature (e.g. a geo callout) could not be loaded. */
public class DataLoadException extends Exception {
    /**
     * Keeps the underlying failure as the cause, so it appears in the stack trace.
     */
    public DataLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
