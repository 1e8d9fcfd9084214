/*
 * Fetches map tiles on a fixed pool of three threads. Each tile comes from the disk cache when
 * present; otherwise it comes from the network and is then saved to that cache. loadTiles first
 * drops queued work for tiles no longer requested, then queues one task per tile unless an equal
 * one is already waiting. Tasks call the single listener on the pool thread, passing null data
 * when both sources fail.
 */
package map.tiles;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

class TileLoader {
	private ThreadPoolExecutor executor = null;
	private LinkedBlockingQueue<Runnable> queue = null;

	private static TileLoader instance;
	private TileCallback listener;

	private OkHttpClient httpClient;

	// When false, tile requests bypass the HTTP cache
	private boolean cacheAllowed = true;

	private TileLoader() {
		queue = new LinkedBlockingQueue<Runnable>();
		// Core and maximum size are both 3 and the queue is unbounded, so at most three fetches
		// run while the rest wait.
		executor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, queue);

		httpClient = TileUtils.withTimeout(OverlayManager.getInstance().getClient(), 10000);
	}

	public static synchronized TileLoader getInstance() {
		if (instance == null) {
			instance = new TileLoader();
		}
		return instance;
	}

	// Drop queued tasks not in current list
	private void cancelStale(ArrayList<TileRequest> current) {
		// The queue only ever receives FetchTask objects, which makes the raw cast hold; a task
		// that is already running has left the queue and is not dropped.
		for (FetchTask task : (LinkedBlockingQueue<FetchTask>) (LinkedBlockingQueue) queue) {
			if (!current.contains(task.getRequest())) {
				queue.remove(task);
			}
		}
	}

	public void setListener(TileCallback listener) {
		this.listener = listener;
	}

	public void loadTiles(ArrayList<TileRequest> requested, String types, String occurrence) {
		if (requested == null || requested.size() == 0) {
			return;
		}
		cancelStale(requested);

		for (TileRequest tile : requested) {
			FetchTask task = new FetchTask(tile);

			// Equality goes through the request, so duplicates are detected by tile rather than by
			// task object.
			if (!queue.contains(task)) {
				executor.execute(task);
			}
		}
	}

	class FetchTask implements Runnable {
		TileRequest request;

		public FetchTask(TileRequest request) {
			this.request = request;
		}

		TileRequest getRequest() {
			return request;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}

			if (!(obj instanceof FetchTask)) {
				return false;
			}

			FetchTask o = (FetchTask) obj;

			return request.equals(o.request);
		}

		@Override
		public void run() {
			// Use cache first, then go to network
			byte[] data = TileDiskCache.load(request);

			if (data == null) {
				Request.Builder builder = new Request.Builder().url(request.getUrl());
				if (!cacheAllowed) {
					builder = TileUtils.withNoCache(builder);
				}
				data = TileUtils.fetchBytes(httpClient, builder.build());

				if (data != null) {
					TileDiskCache.save(request, data);
				}
			}

			if (listener != null) {
				listener.onTileLoaded(request, data);
			}
		}
	}
}
