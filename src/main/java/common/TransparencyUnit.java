package common;

import java.util.Locale;

/** Unit of a layer's &lt;Transparency units="..."&gt; value. */
public enum TransparencyUnit {
    PERCENT,
    UNDEFINED;

    /** @return the drawable alpha (0..255) for a transparency value in this unit */
    public int toAlpha(final int value) {
        if (this == PERCENT) {
            final int clamped = Math.max(0, Math.min(100, value));
            // Out-of-range values are clamped first. 0% gives 255 (opaque), 100% gives 0, and 25%
            // gives round(191.25) = 191.
            return Math.round(255 * (100 - clamped) / 100f);
        }
        // UNDEFINED ignores the value and stays fully opaque.
        return 255;
    }

    /** @return a transparency value given in {@code from} expressed in this unit */
    public int convert(final int value, final TransparencyUnit from) {
        if (from == this) {
            return value;
        }
        // A value from UNDEFINED becomes 0; other unit mismatches pass the value through
        // unchanged.
        return from == UNDEFINED ? 0 : value;
    }

    public static TransparencyUnit fromName(final String name) {
        if (null != name) {
            for (final TransparencyUnit unit : values()) {
                // Trimmed and upper-cased in Locale.ROOT, so " percent " matches regardless of the
                // device locale's casing rules.
                if (unit.name().equals(name.trim().toUpperCase(Locale.ROOT))) {
                    return unit;
                }
            }
        }
        return UNDEFINED;
    }
}
