/*
 * Retries an action synchronously on the calling thread, reporting every failure to onError before
 * the next attempt.
 */
package tasks;

/** Runs an action up to a number of times, waiting between failures; the last error is rethrown. */
public final class RetryExecutor {

    public interface Action {
        void execute() throws Throwable;

        void onError(Throwable throwable) throws Throwable;
    }

    private RetryExecutor() {
    }

    public static Runner create() {
        return new Runner();
    }

    public static final class Runner {
        public void run(final Action action, final int attempts, final int delayMs) throws Throwable {
            Throwable last = null;
            // With attempts 3 and delayMs 500, a failing action runs three times with two 500 ms
            // waits; an exception from onError or an interrupted sleep ends the loop at once.
            for (int i = 0; i < attempts; i++) {
                try {
                    action.execute();
                    return;
                } catch (Throwable throwable) {
                    last = throwable;
                    action.onError(throwable);
                    if (i + 1 < attempts) {
                        Thread.sleep(delayMs);
                    }
                }
            }
            // When attempts is zero or less, nothing runs and nothing is thrown.
            if (last != null) {
                throw last;
            }
        }
    }
}
