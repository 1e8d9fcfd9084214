/*
 * Reads and writes caption display settings in the default SharedPreferences, with keys taken from
 * string resources. Numbers are stored as strings and parsed by getIntPref. Colors are stored as
 * hex strings and parsed by Color.parseColor. getExoplayer2CaptionStyle merges these into an
 * ExoPlayer CaptionStyleCompat, turning percentage opacities into alpha bytes.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import app.res.StringRes;

import com.google.android.exoplayer2.ui.CaptionStyleCompat;

public class CaptionPrefs {
    private static int getIntPref(Context context, SharedPreferences prefs, int keyId, int defaultValue) {
        // The value is stored as a string, so the default is turned into a string and the result
        // parsed. A non-numeric stored value makes parseInt throw NumberFormatException.
        return Integer.parseInt(prefs.getString(context.getString(keyId), Integer.toString(defaultValue)));
    }

    public static float getCaptionFractionTextSize(Context context) {
        final int DEFAULT_FONT_SIZE = 15;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Scales so that the default 15 maps to 0.0533; for example, a stored 30 gives 30 * 0.0533
        // / 15 = 0.1066.
        return  getIntPref(context, prefs, StringRes.captionTextSize, DEFAULT_FONT_SIZE) * 0.0533F / 15.0F;
    }

    public static CaptionStyleCompat getExoplayer2CaptionStyle(Context context) {
        final int DEFAULT_FG_OPACITY = 100;
        final int DEFAULT_BG_OPACITY = 100;
        final int DEFAULT_FONT_FAMILY = 1; // SANS_SERIF

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        {
            int fgColorPref = StringRes.captionForegroundColor;
            String fgColorStr = prefs.getString(context.getString(fgColorPref), "#FFFFFF");
            int fgOpacity = getIntPref(context, prefs, StringRes.captionForegroundOpacity, DEFAULT_FG_OPACITY);
            int fgColor = Color.parseColor(fgColorStr);
            // Opacity is a percentage mapped to 0-255 with integer division, so 50 gives 50 * 255
            // / 100 = 127. That value replaces the parsed color's alpha.
            fgColor = combineAlphaColor(fgOpacity * 255 / 100, fgColor);

            int bgColorPref = StringRes.captionBackgroundColor;
            String bgColorStr = prefs.getString(context.getString(bgColorPref), "#000000");
            int bgOpacity = getIntPref(context, prefs, StringRes.captionBackgroundOpacity, DEFAULT_BG_OPACITY);
            int bgColor = Color.parseColor(bgColorStr);
            bgColor = combineAlphaColor(bgOpacity * 255 / 100, bgColor);

            int edgeColorPref = StringRes.captionEdgeColor;
            String edgeColorStr = prefs.getString(context.getString(edgeColorPref), "#FFFFFF");
            int edgeColor = Color.parseColor(edgeColorStr);

            int fontFamilyPref = StringRes.captionFontFamily;
            int fontFamilyIdx = getIntPref(context, prefs, fontFamilyPref, DEFAULT_FONT_FAMILY);
            Typeface fontFamily;
            // Index 0 selects monospace and 2 selects serif; 1 and any other value fall back to
            // sans serif.
            switch (fontFamilyIdx) {
                case 0:
                    fontFamily = Typeface.MONOSPACE;
                    break;
                case 2:
                    fontFamily = Typeface.SERIF;
                    break;
                case 1:
                default:
                    fontFamily = Typeface.SANS_SERIF;
                    break;
            }

            int fontStylePref = StringRes.captionFontStyle;
            // The stored int goes straight to Typeface.create as the style, defaulting to
            // Typeface.NORMAL.
            int fontStyle = getIntPref(context, prefs, fontStylePref, Typeface.NORMAL);
            Typeface textFont = Typeface.create(fontFamily, fontStyle);

            // Window color is fixed to transparent and edge type to none; the edge color read from
            // preferences is passed along.
            return new CaptionStyleCompat(fgColor, bgColor, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE,
                    edgeColor, textFont);
        }
    }

    public static boolean isCaptionEnabled(Context context) {
        final boolean captionDefaultMode = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int pref = StringRes.captionEnabled;
        return prefs.getBoolean(context.getString(pref), captionDefaultMode);
    }

    public static void setCaptionEnabled(Context context, boolean isEnabled) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        int pref = StringRes.captionEnabled;
        prefsEditor.putBoolean(context.getString(pref), isEnabled);
        // apply writes asynchronously, so this returns before the change reaches disk.
        prefsEditor.apply();
    }

    private static int combineAlphaColor(int alpha, int color) {
        // Keeps the low 24 RGB bits of color and puts the low byte of alpha above them; alpha 127
        // with 0xFFFFFF gives 0x7FFFFFFF.
        return (alpha & 0xFF) << 24 | (color & 0xFFFFFF);
    }
}
