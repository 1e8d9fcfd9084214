/*
 * Keeps background loads alive while their client is re-created: a Task is registered in a static
 * map under the client's key, runs loadInBackground on a shared pool and posts its result to the
 * main thread. A new client finds the task with getTask and calls attach to get the result or the
 * loading state, and detach drops the old client meanwhile. Once the result is delivered or the
 * task is cancelled, the task removes its own map entry.
 */
package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Background loading for a view that may be re-created meanwhile (e.g. on rotation): a task is kept under the
 * client's key; onLoading on the main thread, loadInBackground on a worker, then loadContent (or dismiss when the
 * loading failed) on the main thread, to whichever client is attached then.
 */
public final class DataLoading {

    public interface Client {
        void loadContent();

        void dismiss();

        void onLoading();

        void setLoadedData(Object loaded);

        void loadInBackground() throws Throwable;

        String getAssociatedAsyncTaskKey();

        Object getLoadedData();
    }

    /**
     * Keyed by getAssociatedAsyncTaskKey; every access synchronizes on the map itself.
     */
    private static final Map<String, Task> tasks = new HashMap<>();
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private DataLoading() {
    }

    public static Task getTask(final Client client) {
        synchronized (tasks) {
            return tasks.get(client.getAssociatedAsyncTaskKey());
        }
    }

    public static void setTask(final Client client, final Task task) {
        synchronized (tasks) {
            task.key = client.getAssociatedAsyncTaskKey();
            tasks.put(task.key, task);
        }
    }

    public static final class Task {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private String key;
        private Client client;
        private Future<?> future;
        private boolean done;
        private boolean failed;
        private boolean cancelled;
        private Object data;

        public Task(final Client client) {
            this.client = client;
        }

        public void execute() {
            // The background work and getLoadedData use the client current at execute; delivery
            // goes to whichever client is attached when the result arrives.
            final Client worker = client;
            worker.onLoading();
            future = executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        worker.loadInBackground();
                        data = worker.getLoadedData();
                    } catch (Throwable throwable) {
                        failed = true;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // done is set on the main thread, so a later attach delivers the
                            // stored result; with no client attached, the result waits for attach.
                            done = true;
                            if (!cancelled && client != null) {
                                deliver(client);
                            }
                        }
                    });
                }
            });
        }

        public void attach(final Client client) {
            this.client = client;
            if (done) {
                deliver(client);
            } else {
                client.onLoading();
            }
        }

        public void detach(final boolean cancel) {
            client = null;
            if (cancel) {
                cancel(true);
            }
        }

        public void cancel(final boolean mayInterrupt) {
            // Set before cancelling the future, so a worker that has already finished still
            // delivers nothing.
            cancelled = true;
            if (future != null) {
                future.cancel(mayInterrupt);
            }
            forget();
        }

        private void deliver(final Client client) {
            // Removed from the map before the callbacks, so a client asking getTask afterwards
            // gets null rather than a finished task.
            forget();
            if (failed) {
                client.dismiss();
            } else {
                client.setLoadedData(data);
                client.loadContent();
            }
        }

        private void forget() {
            synchronized (tasks) {
                // Only this task's own entry goes; a newer task stored under the same key is kept.
                if (key != null && tasks.get(key) == this) {
                    tasks.remove(key);
                }
            }
        }
    }
}
