package utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateParser {

    private DateParser() {
    }

    /** @return the date the text stands for in the format, null when it does not parse */
    public static Date parse(final String text, final SimpleDateFormat format) {
        if (null == text) {
            return null;
        }
        // SimpleDateFormat is not thread-safe, so callers sharing one format are serialized on it.
        synchronized (format) {
            try {
                return format.parse(text);
            } catch (ParseException e) {
                return null;
            }
        }
    }
}
