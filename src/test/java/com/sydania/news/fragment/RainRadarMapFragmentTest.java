package com.sydania.news.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.sydania.news.core.model.weather.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class RainRadarMapFragmentTest {

    @After
    public void tearDown() {
        System.clearProperty("rain.radar.url");
    }

    @Test
    public void radarPageLoadsForTheLocation() {
        System.setProperty("rain.radar.url", "http://localhost:8089/radar.html");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, RainRadarMapFragment.newInstance(new LatLng(40.7128, -74.006)))
                .commitNow();

        WebView webView = activity.findViewById(ViewIds.radarWebView);
        assertEquals("http://localhost:8089/radar.html?latlong=40.7128,-74.006", shadowOf(webView).getLastLoadedUrl());
        assertEquals(true, webView.getSettings().getJavaScriptEnabled());
    }
}
