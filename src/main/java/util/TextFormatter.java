package util;

import android.content.res.Resources;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import app.units.DistanceUnit;
import app.units.UnitSetting;
import units.PressureUnit;

/** Value formatting of the map callouts and labels. */
public final class TextFormatter {

    private static final float INCHES_PER_MILLIBAR = 0.02953f;

    private TextFormatter() {
    }

    public static String formatDecimal(final float value, final String pattern) {
        // US symbols keep '.' as the decimal separator whatever the device locale.
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /** @param millibars the pressure in millibars, shown in the user's pressure unit */
    public static String formatPressure(final Resources resources, final int millibars, final UnitSetting units) {
        // Null units, or a millibar setting, show whole millibars.
        if (null != units && PressureUnit.INCHES == units.getPressureUnit()) {
            // For example, 1013 mb × 0.02953 = 29.91389, shown as "29.91 in".
            return formatDecimal(millibars * INCHES_PER_MILLIBAR, "#0.00") + " in";
        }
        return millibars + " mb";
    }

    /** @return the short name of the user's distance unit */
    public static String unitSuffix(final Resources resources, final UnitSetting units) {
        // Without a setting the suffix is miles. Any unit other than KM and NMI also gives "mi".
        final DistanceUnit unit = null == units ? DistanceUnit.MILES : units.getDistanceUnit();
        switch (unit) {
            case KM:
                return "km";
            case NMI:
                return "nmi";
            default:
                return "mi";
        }
    }
}
