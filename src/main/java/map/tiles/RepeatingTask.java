/*
 * Runs a task on a new thread after delayMs and then every intervalMs, with the timing driven by
 * the main looper.
 */
package map.tiles;

import android.os.Handler;
import android.os.Looper;

class RepeatingTask {

    private Handler handler;
    private long intervalMs;
    private Runnable task;
    private Runnable repeater = new Runnable() {
        @Override
        public void run() {
            // Each run gets its own thread, so a slow run can overlap the next one.
            new Thread(task).start();
            handler.postDelayed(repeater, intervalMs);
        }
    };

    public RepeatingTask(Runnable r,
                         long intervalMs, long delayMs) {
        task = r;
        this.intervalMs = intervalMs;
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(repeater, delayMs);
    }
}
