// Stand-in for Urban Airship's com.urbanairship.iam.assets.Assets (Airship Android SDK): only a parameter type of
// inapp.MessageAssetCallback; no member is called.
package com.urbanairship.iam.assets;

public class Assets {
}
