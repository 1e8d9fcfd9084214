package com.sydania.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import app.res.ViewIds;
import app.util.Prefs;

import com.sydania.news.activity.WeatherActivity;
import com.sydania.news.activity.WeatherActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ContentServer;

/** The main screen's toolbar badge (weather.WeatherLoader) and the weather page: the current temperature from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WeatherBadgeTest {

    /**
     * The forecast URL is cleared after every test, so a later test in the same JVM never reads
     * this server's address.
     */
    @After
    public void stopServer() {
        ContentServer.stop();
        System.clearProperty("api.forecast.url");
    }

    /** The main screen, with the WSI weather of the stand-in server. */
    private static Activity startMainScreen() throws Exception {
        ContentServer.start(0);
        // This is set after start(0), because the base URL is only known once the server is
        // running.
        System.setProperty("api.forecast.url", ContentServer.getBaseUrl() + "weather/wsi/v1.0/forecast/");
        Prefs.setPref("new_user", false);
        WeatherActivityTest.installWeatherConfig("wsi");
        // The config and preference are in place before launch, so the main screen comes up with
        // the WSI provider.
        return StartExample.startScreen(StartExample.nextScreen(StartExample.launch()));
    }

    @Test
    public void mainScreenBadgeShowsTheWsiTemperature() throws Exception {
        Activity main = startMainScreen();
        // The text is checked first as shown on the screen, then in the badge's own view, so a
        // match elsewhere on the screen does not pass alone.
        assertTrue(StartExample.shows(main, "72°"));
        assertEquals("72°", ((TextView) main.findViewById(ViewIds.weatherText)).getText().toString());
    }

    /** The weather page opened from the menu: its readings as the formatted strings give them. */
    @Test
    public void weatherPageShowsTheTemperatureInDegrees() throws Exception {
        Activity main = startMainScreen();
        StartExample.menuItem(main, "WEATHER").performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), next.getComponent().getClassName());
        Activity page = StartExample.startScreen(next);
        assertTrue(StartExample.shows(page, "72°"));
        assertEquals("72°", ((TextView) page.findViewById(ViewIds.conditions_temperature_text)).getText().toString());
    }
}
