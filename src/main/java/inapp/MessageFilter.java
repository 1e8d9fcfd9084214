/*
 * Two yes-or-no checks on whether an in-app message may show at a placement.
 */
package inapp;

import com.urbanairship.iam.InAppMessage;

public interface MessageFilter {
    boolean canDisplay(String placementId, InAppMessage message);

    boolean canDisplayCached(String placementId, InAppMessage message);
}
