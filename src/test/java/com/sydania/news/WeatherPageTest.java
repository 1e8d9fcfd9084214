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

/** The weather page opened from the main screen's menu: its readings as the formatted strings give them. */
@RunWith(RobolectricTestRunner.class)
public class WeatherPageTest {

    @After
    public void stopServer() {
        ContentServer.stop();
        System.clearProperty("api.forecast.url");
    }

    @Test
    public void weatherPageShowsTheTemperatureInDegrees() throws Exception {
        ContentServer.start(0);
        System.setProperty("api.forecast.url", ContentServer.getBaseUrl() + "weather/wsi/v1.0/forecast/");
        Prefs.setPref("new_user", false);
        WeatherActivityTest.installWeatherConfig("wsi");
        Activity main = StartExample.startScreen(StartExample.nextScreen(StartExample.launch()));

        StartExample.menuItem(main, "WEATHER").performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), next.getComponent().getClassName());
        Activity page = StartExample.startScreen(next);
        assertTrue(StartExample.shows(page, "72°"));
        assertEquals("72°", ((TextView) page.findViewById(ViewIds.conditions_temperature_text)).getText().toString());
    }
}
