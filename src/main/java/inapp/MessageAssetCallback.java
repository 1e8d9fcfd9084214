/*
 * Two callbacks that receive a placement id, an in-app message and its assets; the preparation
 * step returns an int.
 */
package inapp;

import com.urbanairship.iam.InAppMessage;
import com.urbanairship.iam.assets.Assets;

public interface MessageAssetCallback {
    int prepareAssets(String placementId, InAppMessage message, Assets assets);

    void onAssetsReady(String placementId, InAppMessage message, Assets assets);
}
