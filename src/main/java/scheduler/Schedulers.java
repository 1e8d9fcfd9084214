/*
 * Holds one shared, process-wide executor for blocking work, created when the class loads.
 */
package scheduler;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class Schedulers {
    private static final AtomicInteger threadCount = new AtomicInteger();
    /**
     * Cached pool: threads are made on demand and reused, are named io-1, io-2 and so on, and are
     * daemons so they never keep the process alive.
     */
    private static final ExecutorService io = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "io-" + threadCount.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    private Schedulers() {
    }

    /** Background threads for blocking work (network, files). */
    public static Executor io() {
        return io;
    }
}
