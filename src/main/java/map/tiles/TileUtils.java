/*
 * Collects shared helpers for the tile code. They cover spherical Mercator math between tile
 * indices, metres and degrees; parsing and formatting UTC frame times; and aligning the frame
 * times of several layers. There is also bitmap creation that returns null instead of throwing,
 * plus OkHttp helpers for blocking fetches, timeouts, no-cache requests and body closing. The
 * main-thread handler used by ResponseCallback is held here as well.
 */
package map.tiles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

final class TileUtils {
	/**
	 * Base age in milliseconds, 60000; the disk cache derives its cleanup interval and file age
	 * limit from it.
	 */
	public static int maxAge = 1000 * 60;

	/**
	 * Turns spherical Mercator metres into degrees, latitude first; 20037508.342789244 is half the
	 * projected world width, so an x of that value maps to 180 degrees of longitude.
	 */
	private static double[] toLatLng(double x, double y) {
		double lng = x / 20037508.342789244 * 180;
		double lat = y / 20037508.342789244 * 180;
		double PI = 3.141592653589793238;
		lat = 180 / PI * (2 * Math.atan(Math.exp(lat * PI / 180)) - PI / 2);
		return new double[] { lat, lng };
	}

	private static double[] toMercator(double x, double y, int z) {
		// About 156543 metres per pixel for a 256-pixel tile at zoom 0, halving with each zoom
		// level.
		double initialResolution = 2 * Math.PI * 6378137 / 256;
		double res = initialResolution / Math.pow(2, z);
		return new double[] { x * res - 20037508.342789244, y * res - 20037508.342789244 };
	}

	private static double[] tileBounds(int x, int y, int zoom) {
		double[] min = toMercator(x * 256, y * 256, zoom);
		double[] max = toMercator((x + 1) * 256, (y + 1) * 256, zoom);

		double minx = min[0], miny = min[1], maxx = max[0], maxy = max[1];

		return new double[] { minx, miny, maxx, maxy };
	}

	/**
	 * Returns {minLat, minLng, maxLat, maxLng} despite the x/y names, since toLatLng puts latitude
	 * first. Example: tile 0,0 at zoom 0 spans -20037508 to 20037508 metres on both axes, giving
	 * about {-85.05, -180, 85.05, 180}.
	 */
	public static double[] tileBoundsLatLng(int x, int y, int zoom) {
		double[] bounds = tileBounds(x, y, zoom);
		double minx = bounds[0], miny = bounds[1], maxx = bounds[2], maxy = bounds[3];
		double[] min = toLatLng(minx, miny);
		double[] max = toLatLng(maxx, maxy);
		minx = min[0];
		miny = min[1];
		maxx = max[0];
		maxy = max[1];
		return new double[] { minx, miny, maxx, maxy };
	}

	// Joins a set of strings with commas
	private static String join(ArrayList<String> list) {
		StringBuilder joined = new StringBuilder();
		Iterator<String> iter = list.iterator();
		while (iter.hasNext()) {
			joined.append(iter.next());
			if (iter.hasNext()) {
				joined.append(",");
			}
		}
		return joined.toString();
	}

	// Parses the most recent frame times of a layer, returned oldest first
	public static List<Calendar> getRecentDates(ValidFrames layers, String project, int count) {
		ArrayList<String> dates = new ArrayList<>(layers.getFrames(project));
		count = Math.min(count, dates.size());
		// Reversed so the first count entries are the last count frames: for [a,b,c,d] and count 2
		// this takes d and c, and the final reverse yields [c,d]. Null or unparseable entries are
		// dropped, so fewer than count may come back.
		Collections.reverse(dates);
		List<Calendar> timeSet = new ArrayList<>();

		for (int index = 0; index < count; index++) {
			String frame = dates.get(index);
			if (frame == null) {
				continue;
			}
			Calendar parsed = parseDate(frame, "yyyy-MM-dd'T'HH:mm:ss");
			if (parsed != null) {
				timeSet.add(parsed);
			}
		}
		Collections.reverse(timeSet);
		return timeSet;
	}

	/**
	 * Builds count entries, each joining one frame time per comma-separated layer in layer order,
	 * with count capped by the number of frames of project; the final reverse puts the entry built
	 * at index 0 last.
	 */
	public static ArrayList<String> getLayerTimes(ValidFrames mergedLayers, String project, String layers, int count) {
		ArrayList<String> times = new ArrayList<>();
		count = Math.min(count, mergedLayers.getFrames(project).size());
		for (int index = 0; index < count; index++) {
			String[] augmentedLayers = layers.split(",");

			// Use the latest
			ArrayList<String> augmentedTimes = new ArrayList<>();
			for (String layer : augmentedLayers) {
				List<String> availableTimes = mergedLayers.getFrames(layer);
				Collections.reverse(availableTimes);
				String time = availableTimes.get(index);
				if (time != null) {
					augmentedTimes.add(time);
				}
			}

			times.add(join(augmentedTimes));
		}
		Collections.reverse(times);
		return times;
	}

	// Closes the response body, off the main thread when called from it
	static void closeResponse(Response response) {
		if (null == response || null == response.body()) {
			return;
		}
		// Closing a body can do socket I/O, so on the main looper it is done on a new thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					response.body().close();
				}
			}).start();
		} else {
			response.body().close();
		}
	}

	// Create method catches OutOfMemoryError exceptions as well as
	// IllegalArgumentException exceptions.
	public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
		Bitmap result = null;
		try {
			result = Bitmap.createBitmap(width, height, config);
		} catch (IllegalArgumentException ex) {
		} catch (OutOfMemoryError err) {
		}
		// On failure the result is null and a collection is requested; any retry is up to the
		// caller.
		if (result == null) {
			Runtime.getRuntime().gc();
		}
		return result;
	}

	public static Bitmap decodeBitmap(byte[] data, int offset, int length) {
		Bitmap result = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDither = false;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			opts.inTempStorage = new byte[16 * 1024];

			result = BitmapFactory.decodeByteArray(data, offset, length, opts);
		} catch (IllegalArgumentException ex) {
		} catch (OutOfMemoryError err) {
		}
		if (result == null) {
			Runtime.getRuntime().gc();
		}
		return result;
	}

	static Request.Builder withNoCache(Request.Builder builder) {
		return builder.cacheControl(new CacheControl.Builder().noCache().build());
	}

	// Convert text format time representation to Calendar instance
	public static Calendar parseDate(String dateString, String format) {
		Calendar result = null;
		SimpleDateFormat df;
		try {
			df = new SimpleDateFormat(format);
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			// The date is read back from the formatter's calendar, which parse sets; a new
			// formatter per call keeps that calendar unshared, and a ParseException yields null.
			df.parse(dateString);
			result = df.getCalendar();
		} catch (ParseException e1) {
		}
		return result;
	}

	public static Point latLngToTile(LatLng ll, float zoom) {
		double x = (ll.longitude * Math.PI / 180);
		double y = (ll.latitude * Math.PI / 180);

		double mercX = x;
		double mercY = Math.log(Math.tan(y) + 1 / Math.cos(y));

		// Example: latitude 0, longitude 0 at zoom 1 gives floor(0.5 * 2) = 1 on both axes, so
		// tile (1,1); y is flipped so that row 0 is the northern edge.
		double x_tile = Math.floor((1 + mercX / Math.PI) / 2 * Math.pow(2, zoom));
		double y_tile = Math.floor((1 - mercY / Math.PI) / 2 * Math.pow(2, zoom));

		return new Point((int) x_tile, (int) y_tile);
	}

	// Convert Calendar instance to text format time representation
	public static String formatDate(Calendar cal, String format) {
		SimpleDateFormat df = new SimpleDateFormat(format);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		return df.format(cal.getTime());
	}

	private static Handler mainHandler;

	public static Handler getMainHandler() {
		if (mainHandler == null) {
			// Created on first use and bound to the main looper, so runnables posted to it run on
			// the UI thread.
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	// Parses from the given position, reading the text in the given time zone
	public static Calendar parseDateAt(String s, int pos, String format, TimeZone timezone) {
		SimpleDateFormat df = new SimpleDateFormat(format, Locale.US);
		df.setTimeZone(timezone);
		// Parsing with a ParsePosition returns null on bad input instead of throwing, and that
		// result is ignored, so a calendar is always returned.
		df.parse(s, new ParsePosition(pos));
		return df.getCalendar();
	}

	static byte[] fetchBytes(OkHttpClient client, Request request) {
		byte[] responseBytes = null;
		Response response = null;
		try {
			// Blocks the calling thread; an IOException from the call or the body read leaves the
			// result null, and the body is closed whenever a response arrived.
			response = client.newCall(request).execute();
			responseBytes = response.body().bytes();
		} catch (IOException err) {
		} finally {
			if (response != null) {
				ResponseBody body = response.body();
				if (body != null) {
					body.close();
				}
			}
		}
		return responseBytes;
	}

	static OkHttpClient withTimeout(OkHttpClient httpClient, long timeout) {
		return httpClient.newBuilder().readTimeout(timeout, TimeUnit.MILLISECONDS).build();
	}

	/**
	 * Aligns every other product's frames to the frame times of productName: for each parseable
	 * frame of productName, each other product gets the last of its own frames, in list order,
	 * that is not later. Example: frames at 10:00 and 10:10 against another product's 09:55 and
	 * 10:05 give 09:55 and 10:05.
	 */
	public static ValidFrames mergeLayerTimes(ValidFrames allLayers, String productName) {
		ValidFrames updated = new ValidFrames();
		List<String> providers = allLayers.getProducts();

		if (providers.contains(productName)) {
			providers.remove(productName);
		}

		List<String> outFrames = allLayers.getFrames(productName);
		List<Calendar> outTimes = new ArrayList<>();

		for (String frame : outFrames) {
			Calendar parsed = parseDate(frame, "yyyy-MM-dd'T'HH:mm:ss");
			if (parsed != null) {
				outTimes.add(parsed);
			}
		}

		// Add all outFrames to updated
		updated.putFrames(productName, outFrames);

		// Now go back, adding frames for all other providers based on the most
		// recent frame before each one present

		// For each provider
		for (String provider : providers) {
			List<String> inFrames = allLayers.getFrames(provider);
			List<Calendar> inTimes = new ArrayList<>();
			for (String frame : inFrames) {
				Calendar parsed = parseDate(frame, "yyyy-MM-dd'T'HH:mm:ss");
				if (parsed != null) {
					inTimes.add(parsed);
				}
			}

			ArrayList<String> matchedFrames = null;

			if (inTimes.size() > 0) {
				// Starting from the first in-frame means an out-frame earlier than all in-frames
				// still gets that frame, and the choice carries over from one out-frame to the
				// next.
				Calendar lastValid = inTimes.get(0);
				matchedFrames = new ArrayList<>();

				// Step through all out-frames that this is to be merged into
				for (Calendar outTime : outTimes) {
					// Find latest time that is before this outTime
					for (Calendar inTime : inTimes) {
						if (outTime.compareTo(inTime) >= 0) {
							lastValid = inTime;
						}
					}

					// Add last valid time if found
					if (lastValid != null) {
						matchedFrames.add(formatDate(lastValid, "yyyy-MM-dd'T'HH:mm:ss"));
					}
				}
			}

			// If anything found, add it back
			if (matchedFrames != null) {
				// Products with no parseable frames are left out of the result.
				updated.putFrames(provider, matchedFrames);
			}
		}
		return updated;
	}

}
