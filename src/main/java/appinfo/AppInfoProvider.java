/*
 * A map setting that also reports the app's version and id.
 */
package appinfo;

import core.MapSetting;

public interface AppInfoProvider extends MapSetting {

    String getAppVersion();

    String getAppId();
}
