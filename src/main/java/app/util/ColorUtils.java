/*
 * Color helpers that do arithmetic on packed ARGB ints: alpha scaling, HSV brightness and channel
 * darkening. They also build a single-color ColorStateList, prefix hex strings and pick brand
 * colors. Brand colors come from the app config's BrandCustomization when present. Otherwise each
 * getter falls back to black, white or the colorPrimary resource. Each setter applies the given
 * color, or the matching brand color when the Integer is null.
 */
package app.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import app.config.AppConfigManager;
import app.res.ColorRes;

import com.sydania.news.App;
import com.sydania.news.model.config.BrandCustomization;

public class ColorUtils {

    public static int adjustAlpha(int color, float factor) {
        // Only alpha changes, scaled and rounded, so alpha 200 with factor 0.5 becomes 100; red,
        // green and blue stay as they are.
        return Color.argb(Math.round(Color.alpha(color) * factor), Color.red(color), Color.green(color),
                Color.blue(color));
    }

    public static int adjustColorBrightness(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales the HSV value (brightness) and caps it at 1.0, so value 0.8 with factor 1.5 gives
        // 1.0 rather than 1.2; hue and saturation stay put.
        hsv[2] = Math.min(hsv[2] * factor, 1.0f);
        // The original alpha is carried over because colorToHSV keeps only hue, saturation and
        // value.
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static ColorStateList convertToColorStateList(int color) {
        // Every state set maps to the same color, so the list yields that color in any state.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}  // pressed
        };

        int[] colors = new int[]{
                color,
                color,
                color,
                color
        };

        return new ColorStateList(states, colors);

    }

    public static int darker(int color, float factor) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        // Each RGB channel is multiplied and truncated while alpha is kept, so factor 0.8 turns
        // red 200 into 160. The max with 0 only matters for negative factors.
        return Color.argb(a,
                Math.max((int) (r * factor), 0),
                Math.max((int) (g * factor), 0),
                Math.max((int) (b * factor), 0));
    }

    /**
     * Returns a valid hex color value of the provided String
     */
    public static String getColorHexValue(String string) {
        // Adds a leading # when it is missing, so ff0000 becomes #ff0000. A null string throws
        // NullPointerException here.
        if (!string.startsWith("#")) {
            string = "#" + string;
        }
        return string;
    }

    public static int getPrimaryBackgroundColor() {
        BrandCustomization brandCustomization = AppConfigManager.getInstance().getAppConfig().brandCustomization;
        if (brandCustomization != null) {
            return brandCustomization.primaryBackgroundColorInt;
        } else {
            return Color.BLACK;
        }
    }

    public static int getPrimaryColor() {
        BrandCustomization brandCustomization = AppConfigManager.getInstance().getAppConfig().brandCustomization;
        if (brandCustomization != null) {
            // With branding present, this returns the same primaryBackgroundColorInt as
            // getPrimaryBackgroundColor; only the fallback differs.
            return brandCustomization.primaryBackgroundColorInt;
        } else {
            return App.getContext().getResources().getColor(ColorRes.colorPrimary);
        }
    }

    public static int getPrimaryForegroundColor() {
        BrandCustomization brandCustomization = AppConfigManager.getInstance().getAppConfig().brandCustomization;
        if (brandCustomization != null) {
            return brandCustomization.primaryForegroundColorInt;
        } else {
            return Color.WHITE;
        }
    }

    /**
     * set background color according to branding color
     */
    public static void setBackgroundColor(View mView, Integer backgroundColor) {
        if (backgroundColor != null) {
            mView.setBackgroundColor(backgroundColor);
        } else {
            mView.setBackgroundColor(getPrimaryColor());
        }
    }

    public static void setBackgroundToPrimaryColor(View view) {
        BrandCustomization brandCustomization = AppConfigManager.getInstance().getAppConfig().brandCustomization;
        if (brandCustomization != null) {
            view.setBackgroundColor(brandCustomization.primaryBackgroundColorInt);
        } else {
            view.setBackgroundColor(App.getContext().getResources().getColor(ColorRes.colorPrimary));
        }
    }

    public static void setTextColor(TextView textview, Integer textColor) {
        if (textColor != null) {
            textview.setTextColor(textColor);
        } else {
            textview.setTextColor(getPrimaryForegroundColor());
        }

    }

    public static void setTintColor(Drawable drawable, Integer tintColor) {
        // Drawable.setTint requires API level 21 or higher.
        if(tintColor != null)
            drawable.setTint(tintColor);
        else
            drawable.setTint(getPrimaryForegroundColor());

    }
}
