/*
 * Opens links in a Custom Tab of a browser that supports them, or hands them to a caller's
 * fallback when no such browser exists. bindCustomTabsService connects to the browser package
 * chosen by CustomTabsClient.getPackageName. The connection callback stores the client and warms
 * it up, and getSession builds a session from that client on first use. unbindCustomTabsService
 * drops the connection and clears client and session, so a later bind starts fresh. The static
 * openCustomTab does not need a bound connection.
 */
package web;

import android.app.Activity;
import android.content.ComponentName;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

/**
 * Keeps the connection to the Custom Tabs service of the browser and opens links in a Custom Tab,
 * or through a fallback when no browser supports Custom Tabs.
 */
public class CustomTabsHelper
{
    /** Opens a link when no Custom Tabs browser is there. */
    public interface CustomTabOpener
    {
        void openUri(Activity activity, Uri uri);
    }

    /**
     * Set only by the connection callback; it is null before the service connects and after a
     * disconnect or unbind.
     */
    private CustomTabsClient client;
    private CustomTabsSession session;
    private CustomTabsServiceConnection connection;

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri,
                                     CustomTabOpener fallback)
    {
        // Null when no installed browser supports Custom Tabs.
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null)
        {
            // With no fallback the link is not opened at all.
            if (fallback != null)
            {
                fallback.openUri(activity, uri);
            }
        }
        else
        {
            // Pinning the intent to the found package makes the launch go to that Custom Tabs
            // browser.
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    public CustomTabsSession getSession()
    {
        // Without a connected client there is no session; clearing it here also drops a session
        // left over from an earlier client.
        if (client == null)
        {
            session = null;
        }
        else if (session == null)
        {
            // A session is made once per client and reused by later calls. The null callback means
            // no navigation events are received.
            session = client.newSession(null);
        }
        return session;
    }

    public void bindCustomTabsService(Activity activity)
    {
        // Already connected, so no second binding is made.
        if (client != null)
        {
            return;
        }
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null)
        {
            return;
        }
        connection = new CustomTabsServiceConnection()
        {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient customTabsClient)
            {
                client = customTabsClient;
                // Asks the browser to warm up ahead of the first launch; the returned result is
                // ignored.
                client.warmup(0L);
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                client = null;
                session = null;
            }
        };
        CustomTabsClient.bindCustomTabsService(activity, packageName, connection);
    }

    public void unbindCustomTabsService(Activity activity)
    {
        // Nothing is bound, so there is nothing to release; this also makes a repeated call do
        // nothing.
        if (connection == null)
        {
            return;
        }
        activity.unbindService(connection);
        client = null;
        session = null;
        connection = null;
    }
}
