/*
 * Starts the app to its main screen against a local content server and checks the native ad rows
 * in the home list and the banner slot, once with ads on and once with the "enable_ads" preference
 * false. startMainScreen starts the server, sets "new_user" false, goes from launch to the next
 * screen and waits until a known story shows. The @After method stops the server that each test's
 * startMainScreen started.
 */
package com.sydania.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.material.tabs.TabLayout;
import com.sydania.news.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.res.ViewIds;
import app.util.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ContentServer;

/** The ads of the shipped config (assets/config.json: nativeAd.frequencyIndex 2, a banner) on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AdsStartTest {

    /**
     * Every test starts the server on the default port through startMainScreen, so this pairs each
     * start with a stop.
     */
    @After
    public void stopServer() {
        ContentServer.stop();
    }

    private static Activity startMainScreen() throws Exception {
        ContentServer.start(ContentServer.DEFAULT_PORT);
        Prefs.setPref("new_user", false);
        Intent next = StartExample.nextScreen(StartExample.launch());
        Activity main = StartExample.startScreen(next);
        assertTrue(StartExample.shows(main, "Council approves budget"));
        return main;
    }

    /**
     * Returns the adapter positions whose view type is 100, the type counted as a native ad row.
     * With the header at 0 and stories at 1 and 2, an ad after every second story lands at 3,
     * which gives the expected [3].
     */
    private static List<Integer> nativeAdRows(RecyclerView list) {
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 100) {
                rows.add(i);
            }
        }
        return rows;
    }

    /** Home: the "Top Stories" header, its 3 stories with a native ad row after every 2nd story; the banner below. */
    @Test
    public void homeListHasNativeAdRowsAtTheConfiguredFrequencyAndTheBannerSlot() throws Exception {
        Activity main = startMainScreen();
        RecyclerView list = main.findViewById(ViewIds.recyclerView);
        assertEquals(List.of(3), nativeAdRows(list));
        // the stand-in network has no native ad to fill it: the row takes no room
        list.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(3).itemView.getVisibility());

        // The banner is a container whose first child is the PublisherAdView carrying the
        // configured ad unit.
        View banner = ((BaseActivity) main).getBannerAdView();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("/6499/demo/news", ((PublisherAdView) ((ViewGroup) banner).getChildAt(0)).getAdUnitId());

        ((TabLayout) main.findViewById(ViewIds.frn_tabs)).getTabAt(1).select(); // Local News: showAds false
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void adsTurnedOffShowNoNativeAdRowAndNoBanner() throws Exception {
        // Set before startMainScreen so the screen is built with ads off. No rows of type 100 are
        // expected, and the banner view is null rather than hidden.
        Prefs.setPref("enable_ads", false);
        Activity main = startMainScreen();
        assertEquals(List.of(), nativeAdRows(main.findViewById(ViewIds.recyclerView)));
        assertNull(((BaseActivity) main).getBannerAdView());
    }
}
