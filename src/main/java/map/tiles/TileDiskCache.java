/*
 * Caches tile image bytes as files in the context's cache directory, named from a request's zoom,
 * column, row, layers, style and time. save writes the file and records its name in the shared
 * writtenFiles map, and load checks that map first so that names never saved skip the disk. The
 * first load starts a repeating cleanup task that deletes "iMap" files older than three times
 * maxAge and removes their names from the map. Every access to writtenFiles locks on it because
 * the task and the callers share it.
 */
package map.tiles;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class TileDiskCache {

	/**
	 * Only the presence of a key matters; the value stored is always "true".
	 */
	static Map<String,String> writtenFiles = new HashMap<>();

	private static Runnable cleanupTask = new Runnable() {
		@Override
		public void run() {
			// Files are deleted once older than three times maxAge, checked every five times
			// maxAge, so a file can outlive its limit by up to one interval.
			long timeToClean = TileUtils.maxAge * 3;
			OverlayManager om = OverlayManager.getInstance();
			File[] files = om.getContext().getCacheDir().listFiles();
			long now = System.currentTimeMillis();
			for (int i = 0; i < files.length; i++) {
				long diff = now - files[i].lastModified();
				if (files[i].getName().startsWith("iMap")) {
					if (diff > timeToClean) {
						files[i].delete(); // Remove tile files older than three minutes
						synchronized (writtenFiles) {
							writtenFiles.remove(files[i].getName());
						}
					}
				}
			}
		}
	};

	final static int expiryMillis = TileUtils.maxAge * 5; // Interval of the cleanup task

	private static RepeatingTask cleaner = null;

	public static boolean save(TileRequest requested, byte[] data) {
		// Construct filename
		String filename = String.format(Locale.US, "iMap%d-%d-%d-%s-%s-%s.png", requested.getZoom(), requested.getColumn(), requested.getRow(), requested.getLayers(), requested.getStyle(), requested.getTime());

		synchronized (writtenFiles) {
			// The name is recorded before writing, so a failed write still sends load to disk,
			// where it then gets null or whatever bytes were written.
			writtenFiles.put(filename, "true");
		}

		OverlayManager om = OverlayManager.getInstance();
		File dir = om.getContext().getCacheDir();

		File file = new File(dir, filename);
		boolean success = false;
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(data);
			fos.close();
			success = true;
		} catch (IOException ex) {
		}
		return success;
	}

	public static byte[] load(TileRequest request) {

		// The cleaner starts on the first load, not on save.
		if (cleaner == null) {
			cleaner = new RepeatingTask(cleanupTask, expiryMillis, expiryMillis);
		}

		// Construct filename
		String filename = String.format(Locale.US, "iMap%d-%d-%d-%s-%s-%s.png", request.getZoom(), request.getColumn(), request.getRow(), request.getLayers(), request.getStyle(), request.getTime());

		String written = null;
		synchronized (writtenFiles) {
			written = writtenFiles.get(filename);
		}

		// Don't waste time going to disk cache if file was not saved
		if (written == null) {
			return null;
		}

		RandomAccessFile buf = null;
		byte[] data = null;
		try {
			OverlayManager om = OverlayManager.getInstance();
			File dir = om.getContext().getCacheDir();

			File file = new File(dir, filename);
			buf = new RandomAccessFile(file, "r");
			// The buffer is sized to the whole file, which is read in one call.
			data = new byte[(int)buf.length()];

			buf.readFully(data);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			if (buf != null) {
				try {
					buf.close();
				} catch (IOException e) {
				}
			}
		}
		// Null when the name was never recorded or the file could not be opened; a read error
		// after opening returns the zero-filled buffer.
		return data;
	}
}
