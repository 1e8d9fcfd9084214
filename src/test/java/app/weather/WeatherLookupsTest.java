/*
 * Checks the two static lookups of WeatherLookups: a known weather code and a storm warning
 * headline each resolve to a specific drawable, while code 0 and an unrecognised headline fall
 * back to the default icons.
 */
package app.weather;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.res.Drawable2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherLookupsTest {

    @Test
    public void mapsCodesAndHeadlinesToIconsWithDefaults() {
        assertEquals(Drawable2.wsiIcon86, WeatherLookups.getWeatherDrawable(86));
        // Code 0 matches no specific icon, so it gets the default weather drawable.
        assertEquals(Drawable2.weatherDefault, WeatherLookups.getWeatherDrawable(0));
        assertEquals(Drawable2.alertStorm, WeatherLookups.getAlertResource("Severe Thunderstorm Warning"));
        assertEquals(Drawable2.alertDefault, WeatherLookups.getAlertResource("Civil Emergency Message"));
    }
}
