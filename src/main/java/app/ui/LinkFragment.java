/*
 * Turns a link string into an ACTION_VIEW intent and starts it from a given activity, optionally
 * tagged with a mime type derived from a news item type. The static navigate overloads do the
 * work. The instance overloads read "link" and "type" from the fragment arguments and delegate to
 * them, and onCreateView runs that right away when the "isDefault" argument is true. Links are
 * filtered by scheme first: http, https and the schemes listed in hasNativeScheme pass, and
 * anything else is dropped without feedback.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sydania.news.activity.BaseActivity;

import app.res.LayoutRes;
import app.text.StringUtils;

public final class LinkFragment extends Fragment {
    /**
     * Returns the mime type associated with a news item type.
     */
    public static String getMimeForType(String type) {
        if (type != null && StringUtils.matches(type, "video")) {
            return "video/*";
        }

        return null;
    }

    /**
     * Returns whether the {@link Uri} has one of the schemes native apps understand.
     */
    public static boolean hasNativeScheme(Uri uri) {
        if (uri == null) {
            return false;
        }

        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }

        // Lowercasing makes the comparison case-insensitive, so "MAILTO:x" passes like "mailto:x".
        scheme = scheme.toLowerCase();

        return scheme.equals("mailto") ||
                scheme.equals("sms") ||
                scheme.equals("tel") ||
                scheme.equals("geo") ||
                scheme.equals("google.streetview");
    }

    /**
     * Returns whether the {@link Uri} has one of the schemes we navigate to.
     */
    public static boolean hasSupportedScheme(Uri uri) {
        if (uri == null) {
            return false;
        }

        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }

        // The null and lowercase handling is repeated here because hasNativeScheme is only the
        // last of the checks and does its own.
        scheme = scheme.toLowerCase();

        return scheme.equals("http") ||
                scheme.equals("https") ||
                hasNativeScheme(uri);
    }

    /**
     * Handles a link interaction
     */
    public static void navigate(final String link, final Activity activity) {
        // Uses request code 301 and no mime type.
        navigate(link, activity, 301, null);
    }

    /**
     * Handles a link interaction
     */
    public static void navigate(final String link, final Activity activity, final int requestCode, final String mime) {
        // Null or empty links return before any parsing, so no intent is built.
        if (link == null || link.isEmpty()) {
            return;
        }

        Uri uri = Uri.parse(link);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // normalizeScheme exists only from Jelly Bean on; on older releases the scheme stays
            // as written, and the lowercase comparison still accepts mixed case.
            uri = uri.normalizeScheme();
        }

        if (!hasSupportedScheme(uri)) {
            return;
        }

        final Intent intent = new Intent(Intent.ACTION_VIEW);

        // setDataAndType is used when a mime is given because setData on its own leaves the intent
        // without a type.
        if (mime == null) {
            intent.setData(uri);

        } else {
            intent.setDataAndType(uri, mime);
        }

        // Asks for the target to start in a new task with that task cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // With a null activity the intent is built but never started.
        if (activity != null) {
            try {
                activity.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                // When no installed app handles the intent, the calling activity stays open.
                return;
            }
            // A BaseActivity is finished once it has handed off the link.
            if (activity instanceof BaseActivity) {
                activity.finish();
            }
        }
    }

    /**
     * Handles a link interaction
     */
    public void navigate(final Activity activity) {
        // The instance variant also defaults to request code 301.
        navigate(activity, 301);
    }

    /**
     * Handles a link interaction
     */
    public void navigate(final Activity activity, final int requestCode) {
        final Bundle args = getArguments();
        // Without arguments there is no link, so nothing happens.
        if (args == null) {
            return;
        }

        navigate(args.getString("link"), activity, requestCode, getMimeForType(args.getString("type")));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final Bundle args= getArguments();
        if (args != null && args.getBoolean("isDefault")) {
            // Default links are opened right away.
            navigate(getActivity(), 302);
        }

        // The layout is inflated whether or not a link was opened; the automatic open uses request
        // code 302 rather than 301.
        return inflater.inflate(LayoutRes.fragment_link, container, false);
    }
}
