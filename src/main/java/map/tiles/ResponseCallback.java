/*
 * Adapts an OkHttp callback so subclasses receive either the whole response body as bytes or an
 * error, optionally on the main thread. onResponse reads the body on the thread OkHttp calls it
 * on. It then hands the bytes, or the failure, to a dispatch method that runs onData or onError
 * inline or posts it to the main handler. The response is closed only after that hook returns, so
 * hooks may still read its headers.
 */
package map.tiles;

import android.os.Handler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

abstract class ResponseCallback implements Callback {
	private Handler handler;

	public ResponseCallback(boolean useMainThread) {
		// A null handler means the hooks run on OkHttp's callback thread instead of being posted.
		handler = useMainThread ? TileUtils.getMainHandler() : null;
	}

	public abstract void onData(final Call call, final Response response, byte[] data);

	public abstract void onError(final Call call, final Response response, IOException e);

	@Override
	public void onFailure(final Call call, final IOException e) {
		// No response exists for a transport failure, so onError receives null for it.
		dispatchFailure(call, null, e);
	}

	@Override
	public void onResponse(Call call, Response response) {
		final Call finalCall = call;
		final Response finalResponse = response;
		if (finalResponse.isSuccessful()) {
			try {
				// The body is read before dispatching, so the main thread never blocks on body
				// I/O.
				final byte[] responseBytes = finalResponse.body().bytes();
				dispatchSuccess(call, response, responseBytes);

			} catch (IOException ex) {
				dispatchFailure(finalCall, response, ex);
				// Report exceptions as failures
			}
		} else {
			dispatchFailure(finalCall, finalResponse, new IOException("Unexpected code " + finalResponse));
		}
	}

	private void dispatchFailure(final Call finalCall, final Response response, final IOException ex) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onError(finalCall, response, ex);
					TileUtils.closeResponse(response);
				}
			});
		} else {
			onError(finalCall, response, ex);
			TileUtils.closeResponse(response);
		}
	}

	private void dispatchSuccess(final Call call, final Response response, final byte[] responseBytes) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onData(call, response, responseBytes);
					TileUtils.closeResponse(response);
				}
			});
		} else {
			onData(call, response, responseBytes);
			TileUtils.closeResponse(response);
		}
	}
}
