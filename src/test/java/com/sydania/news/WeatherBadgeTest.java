package com.sydania.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import app.res.ViewIds;
import app.util.Prefs;

import com.sydania.news.activity.WeatherActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ContentServer;

/** The main screen's toolbar badge (weather.WeatherLoader): the current temperature from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WeatherBadgeTest {

    @After
    public void stopServer() {
        ContentServer.stop();
        System.clearProperty("api.forecast.url");
    }

    @Test
    public void mainScreenBadgeShowsTheWsiTemperature() throws Exception {
        ContentServer.start(0);
        System.setProperty("api.forecast.url", ContentServer.getBaseUrl() + "weather/wsi/v1.0/forecast/");
        Prefs.setPref("new_user", false);
        WeatherActivityTest.installWeatherConfig("wsi");

        Intent next = StartExample.nextScreen(StartExample.launch());
        Activity main = StartExample.startScreen(next);
        assertTrue(StartExample.shows(main, "72°"));
        assertEquals("72°", ((TextView) main.findViewById(ViewIds.weatherText)).getText().toString());
    }
}
