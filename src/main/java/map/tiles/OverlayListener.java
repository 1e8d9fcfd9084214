/*
 * Receives an overlay's loading progress, displayed frame dates and frame-request failures.
 */
package map.tiles;

import java.util.Calendar;

public interface OverlayListener {
    void onOverlayFrameProcessed(int index, int total);

    void onOverlayDateChanged(Calendar newDate);

    void onOverlayCreationFailed(String message);
}
