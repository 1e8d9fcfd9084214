/*
 * Robolectric tests of the closings screens: OrganizationListFragment, where organisations are
 * followed, and ClosingListFragment, the list of closings. The MockWebServer rule answers platform
 * API calls, and its URL is put into a system property before each test and cleared after it.
 * Static helpers are reused by SearchLocationFragmentTest: sample reads a reply body from a file,
 * waitUntil polls the main looper, rows and titles lay out a RecyclerView to read its rows, and
 * show attaches a fragment. The followed organisation is shared between the screens through the
 * "checked_organization" pref.
 */
package com.sydania.news.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.res.R;
import app.util.Prefs;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ClosingsTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    @Before
    public void platformOnMockServer() {
        // The rule starts the server before @Before methods run, so the URL taken here is the one
        // it serves on.
        System.setProperty("api.frankly_platform.url", server.url("/").toString());
    }

    @After
    public void clearUrl() {
        System.clearProperty("api.frankly_platform.url");
    }

    /**
     * Reads a reply body from the closings directory under the working directory.
     */
    static MockResponse sample(String name) throws Exception {
        return new MockResponse().setBody(new String(Files.readAllBytes(
                Paths.get("stubs/server/content/frankly_platform/api/closings/" + name)), "UTF-8"));
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10000 ms. Each round idles the main looper and sleeps 20 ms, and the
        // final assertion fails the test if the condition is still false when time runs out.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The rows the list shows, laid out on a phone-sized screen. */
    static List<View> rows(RecyclerView list) {
        // A RecyclerView only creates and attaches child rows during layout, so the list is
        // measured and laid out at exactly 1080 by 5000 px. Rows that lie beyond those 5000 px
        // would not be attached or returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(list)) {
            // Header rows carry headerText and organisation rows carry nameText, so titles holds
            // one string per visible row.
            titles.add(text(row, row.findViewById(R.id.headerText) != null ? R.id.headerText : R.id.nameText));
        }
        return titles;
    }

    static <F extends Fragment> F show(FragmentActivity activity, F fragment) {
        // commitNow runs the transaction synchronously, so getView already returns the inflated
        // view when this method returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void followingIsSavedAndSubscribed() throws Exception {
        // org-1 is followed before the screen opens, so its row starts out checked.
        Prefs.setPref("checked_organization", "org-1");
        // Queued replies are served in request order: first the organisations list, then an empty
        // object for the subscription POST.
        server.enqueue(sample("organizations"));
        server.enqueue(new MockResponse().setBody("{}"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View view = show(activity, new OrganizationListFragment()).getView();
        RecyclerView list = view.findViewById(R.id.organizationList);
        waitUntil(() -> list.getVisibility() == View.VISIBLE);

        List<View> rows = rows(list);
        assertEquals(4, rows.size()); // header + 3 organisations
        assertEquals("Central High School", text(rows.get(1), R.id.organizationName));
        assertEquals("Churches", text(rows.get(3), R.id.organizationCategory));
        // The second organisation's description view is hidden.
        assertEquals(View.GONE, rows.get(2).findViewById(R.id.organizationDescription).getVisibility());
        // Row 1 is org-1, and its checkbox reflects the pref set above.
        assertTrue(((CheckBox) rows.get(1).findViewById(R.id.organizationCheckBox)).isChecked());

        rows.get(1).performClick(); // unfollow
        rows.get(3).performClick(); // follow
        view.findViewById(R.id.doneButton).performClick();

        // After row 1 is unfollowed and row 3 followed, the pref holds org-3 alone.
        assertEquals("org-3", Prefs.getPref("checked_organization", null));
        assertTrue(activity.isFinishing());
        // Skips the organisations GET, so the next request taken is the subscription.
        server.takeRequest(5, TimeUnit.SECONDS);
        RecordedRequest subscription = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", subscription.getMethod());
        assertTrue(subscription.getPath().matches("/api/users/[^/]+/preferences/closings"));
        // The body lists only the organisations that are still followed.
        assertEquals("{\"organizations\":[\"org-3\"]}", subscription.getBody().readUtf8());
    }

    @Test
    public void listShowsFollowedClosingsFirstAndFollowsTheSettings() throws Exception {
        Prefs.setPref("checked_organization", "org-3");
        final MockResponse status = sample("status"), organizations = sample("organizations");
        // A dispatcher answers by path rather than by queue order. Both fragments can therefore
        // make their requests in any order and any number: /status and /organizations get their
        // samples, and anything else gets an empty object.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                return path.endsWith("/status") ? status : path.endsWith("/organizations") ? organizations
                        : new MockResponse().setBody("{}");
            }
        });
        ActivityController<FragmentActivity> list = Robolectric.buildActivity(FragmentActivity.class).setup();
        View view = show(list.get(), new ClosingListFragment()).getView();
        RecyclerView closings = view.findViewById(R.id.recyclerView);
        waitUntil(() -> closings.getVisibility() == View.VISIBLE);
        // The followed org-3 row, Grace Church, sits under "Following", and the other organisation
        // sits under "Other closings".
        assertEquals(Arrays.asList("Following", "Grace Church", "Other closings", "Central High School"), titles(closings));

        // follow Central High School instead of Grace Church in the settings, then come back to the list
        list.pause();
        // Row 1 is org-1 and row 3 is org-3, so the two clicks switch the followed organisation
        // from Grace Church to Central High School.
        FragmentActivity settings = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View settingsView = show(settings, new OrganizationListFragment()).getView();
        RecyclerView rows = settingsView.findViewById(R.id.organizationList);
        waitUntil(() -> rows.getVisibility() == View.VISIBLE);
        rows(rows).get(1).performClick();
        rows(rows).get(3).performClick();
        settingsView.findViewById(R.id.doneButton).performClick();
        list.resume();
        // The visibility is already true from the first load, so the wait also checks the title to
        // see that the list was rebuilt after resume.
        waitUntil(() -> closings.getVisibility() == View.VISIBLE && titles(closings).get(1).equals("Central High School"));
        assertEquals(Arrays.asList("Following", "Central High School", "Other closings", "Grace Church"), titles(closings));
    }

    @Test
    public void emptyClosingsAnswerShowsTheEmptyState() throws Exception {
        // A closings reply whose closings array is empty.
        server.enqueue(new MockResponse().setBody("{\"closings\": []}"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View view = show(activity, new ClosingListFragment()).getView();
        waitUntil(() -> view.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
        // In the empty state the list and the progress bar are both hidden, and the error text
        // shows the closings_empty string.
        assertEquals(View.GONE, view.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.progressBar).getVisibility());
        assertEquals(activity.getString(R.string.closings_empty), text(view, R.id.errorText));
    }
}
