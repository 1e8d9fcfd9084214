/*
 * Shows a rain radar web page in a JavaScript-enabled WebView, centered on a latitude/longitude
 * pair. newInstance stores the position as a Parcelable argument. onActivityCreated loads the page
 * after onCreateView has created the WebView, and loadMap reloads it later for a new position.
 */
package com.sydania.news.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.sydania.news.core.model.weather.LatLng;

import app.res.LayoutRes;
import app.res.ViewIds;

public class RainRadarMapFragment extends Fragment {
    private WebView webView;

    // The radar page; the system property "rain.radar.url" points it elsewhere (e.g. a local server)
    private static String radarPageUrl() {
        // Returns a format template whose two %s slots take latitude and longitude, e.g. 12.5 and
        // -3.25 fill the query as "?latlong=12.5,-3.25".
        return System.getProperty("rain.radar.url", "https://files.example/platform-files/mobile/radar.html") + "?latlong=%s,%s";
    }

    public static RainRadarMapFragment newInstance(final LatLng position) {
        final RainRadarMapFragment fragment = new RainRadarMapFragment();

        final Bundle arguments = new Bundle();
        arguments.putParcelable("location", position);
        fragment.setArguments(arguments);

        return fragment;
    }

    public void loadMap(final LatLng position) {
        // Precondition: onCreateView has already run, since that is where webView is assigned.
        final String latLong = String.format(radarPageUrl(), position.latitude, position.longitude);
        webView.loadUrl(latLong);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If there are no arguments or no stored position, nothing loads until loadMap is called.
        final Bundle arguments = getArguments();
        if (arguments != null) {
            final LatLng position = (LatLng) arguments.getParcelable("location");
            if (position != null) {
                final String latLong = String.format(radarPageUrl(), position.latitude, position.longitude);
                webView.loadUrl(latLong);
            }
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(LayoutRes.fragmentRainRadarMap, container, false);

        webView = (WebView) rootView.findViewById(ViewIds.radarWebView);
        webView.getSettings().setJavaScriptEnabled(true);

        return rootView;
    }
}
