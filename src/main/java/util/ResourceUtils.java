package util;

import android.content.Context;

import java.util.Locale;

/** Finds resources named in the configuration (e.g. &lt;LogoName&gt; image files). */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /** @return the resource name of an image file name: extension stripped, lower case, other chars as '_' */
    public static String getResourceName(final String fileName) {
        if (null == fileName) {
            return null;
        }
        String name = fileName.trim();
        // Only a dot after the first character starts an extension, so ".png" stays whole and
        // becomes "_png".
        final int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        // Locale.ROOT keeps lowercasing independent of the device language. For example,
        // "My-Logo.PNG" becomes "my_logo".
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
    }

    public static String toResourceName(final String fileName) {
        return getResourceName(fileName);
    }

    public static int getResourceId(final String name, final Context context, final int defaultId) {
        return getDrawableId(name, context, defaultId);
    }

    public static int getDrawableId(final String name, final Context context, final int defaultId) {
        if (null == name || name.isEmpty()) {
            return defaultId;
        }
        // getIdentifier returns 0 when no drawable has that name, and 0 maps to defaultId.
        final int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return 0 == id ? defaultId : id;
    }
}
