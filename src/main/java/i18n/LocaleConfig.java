package i18n;

import java.util.Locale;

/**
 * The field below is a mutable static, so a change applies app-wide to every later reader.
 */
public final class LocaleConfig {

    /** Language of the names used when none is given for the device language. */
    public static Locale fallbackLocale = Locale.ENGLISH;

    private LocaleConfig() {
    }
}
