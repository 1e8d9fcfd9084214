package com.sydania.news;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.Prefs;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does and follows each screen it opens until one opens no other, printing the
 * texts each screen shows. Run: {@code mvn -B -ntp test -Dtest=StartExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        server.ContentServer.start(server.ContentServer.DEFAULT_PORT); // the feeds of assets/config.json
        Prefs.setPref("new_user", false); // a returning user: the first start goes through onboarding first
        Activity screen = launch();
        // Stops at the first screen that starts no other within 15 s. A chain that keeps starting
        // screens never ends.
        while (screen != null) {
            System.out.println("== " + screen.getClass().getSimpleName());
            printTexts(screen.getWindow().getDecorView());
            Intent next = nextScreenOrNull(screen);
            screen = next == null ? null : startScreen(next);
        }
    }

    public static boolean inBuild(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // Unchecked: the component is taken to be an Activity. Throws ClassNotFoundException when
        // the class is not in the build.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** The screen of the intent, created, started and resumed. */
    public static Activity startScreen(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
    }

    /** The main screen's drawer item with the title (the menu shows titles in capitals). */
    public static View menuItem(Activity main, String title) {
        ViewGroup navigationView = main.findViewById(app.res.R.id.navigationMenu);
        // The menu's list is the navigation view's last child.
        return row((RecyclerView) navigationView.getChildAt(navigationView.getChildCount() - 1), title);
    }

    /** The list's row that shows the text, with all rows laid out. */
    public static View row(RecyclerView list, String text) {
        // An exact 800 × 4000 measure and layout make the RecyclerView bind its rows. Without it
        // the list has no children to search, and rows beyond 4000 px stay unbound.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 4000);
        View row = find(list, text);
        assertNotNull("no row " + text, row);
        // Climbs from the text view to the list's direct child, the row that takes the click.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The launcher activity started by its MAIN/LAUNCHER intent. */
    public static Activity launch() throws ClassNotFoundException {
        App.setExist(false); // a new process (the flag is static: it outlives an earlier test's App)
        Robolectric.setupContentProvider(PicassoProvider.class); // Android starts the manifest's providers; Robolectric doesn't
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), StartTest.LAUNCHER);
        return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
    }

    /** The next screen the activity starts, waiting (up to 15 s) for the work it runs in the background. */
    public static Intent nextScreen(Activity activity) throws InterruptedException {
        Intent next = nextScreenOrNull(activity);
        assertNotNull("no screen started by " + activity.getClass().getSimpleName(), next);
        return next;
    }

    private static Intent nextScreenOrNull(Activity activity) throws InterruptedException {
        // 300 rounds of 50 ms make 15 s. Each round runs the main looper's queued work before
        // looking.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // The sleep lets background threads progress between rounds.
            Thread.sleep(50);
        }
        return null;
    }

    /** Whether the activity shows the text, waiting (up to 15 s) for the work it runs in the background. */
    public static boolean shows(Activity activity, String text) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (find(activity.getWindow().getDecorView(), text) != null) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The text view under the view that shows the text, or null. */
    public static View find(View view, String text) {
        // The whole text must match, not a part of it. contentEquals also takes styled text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
