/*
 * Robolectric tests of the overlay pipeline without a server: an overlay created with no
 * application id or key must report exactly one failure through the listener, disk-cached tiles
 * must be keyed by style, and frame merging must align other products to the base product's frame
 * times. OverlayManager is a shared singleton, so each test that uses it calls init with a fresh
 * MapView first.
 */
package map.tiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwarmOverlayTest {

    @Test
    public void defaultOverlayWithoutAppIdAndKeyReportsCreationFailure() {
        final List<String> failures = new ArrayList<>();
        OverlayManager manager = OverlayManager.getInstance();
        manager.init(new MapView(RuntimeEnvironment.getApplication()), new OverlayListener() {
            @Override
            public void onOverlayFrameProcessed(int index, int total) {
            }

            @Override
            public void onOverlayDateChanged(Calendar newDate) {
            }

            @Override
            public void onOverlayCreationFailed(String message) {
                // Collected so the test can assert that exactly this one failure message arrives
                // and nothing else.
                failures.add(message);
            }
        });
        shadowOf(Looper.getMainLooper()).idle(); // the map arrives

        OverlayLayer layer = manager.createOverlay("noSuchConfig", null);
        // Idling after createOverlay matters: without it the failure would not have been posted
        // yet and the list would still be empty.
        shadowOf(Looper.getMainLooper()).idle(); // the valid-frames request runs

        assertNotNull(layer);
        assertEquals(Arrays.asList("Application id and/or key not provided."), failures);
    }

    @Test
    public void aTileCachedInOneStyleIsNotLoadedForAnother() {
        // A null listener is enough here because only the disk cache is exercised after init.
        OverlayManager.getInstance().init(new MapView(RuntimeEnvironment.getApplication()), null);
        TileDiskCache.save(new TileRequest(1, 1, 2, "radar", "contours", "2024-05-01T12:00:00"), new byte[] {1});

        // The two requests differ only in their fifth argument, so a null result shows that
        // argument is part of the cache key.
        assertNull(TileDiskCache.load(new TileRequest(1, 1, 2, "radar", "shaded", "2024-05-01T12:00:00")));
    }

    @Test
    public void otherProductsGetTheirLatestFrameAtOrBeforeEachBaseFrame() {
        ValidFrames frames = new ValidFrames();
        frames.putFrames("radar", Arrays.asList("2024-05-01T12:00:00", "2024-05-01T12:05:00", "2024-05-01T12:10:00"));
        frames.putFrames("satellite", Arrays.asList("2024-05-01T11:58:00", "2024-05-01T12:06:00"));

        // Each radar time takes the latest satellite time at or before it: 12:00 and 12:05 both
        // take 11:58, and 12:10 takes 12:06.
        ValidFrames merged = TileUtils.mergeLayerTimes(frames, "radar");

        assertEquals(frames.getFrames("radar"), merged.getFrames("radar"));
        assertEquals(Arrays.asList("2024-05-01T11:58:00", "2024-05-01T11:58:00", "2024-05-01T12:06:00"),
                merged.getFrames("satellite"));
    }
}
