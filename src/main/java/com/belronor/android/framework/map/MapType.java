/*
 * Map display modes, each with its own numeric code and parsed leniently from strings.
 */
package com.belronor.android.framework.map;

public enum MapType {
    HYBRID {
        @Override
        int getCode() {
            return 4;
        }
    },
    NORMAL {
        @Override
        int getCode() {
            return 1;
        }
    },
    SATELLITE {
        @Override
        int getCode() {
            return 2;
        }
    },
    TERRAIN {
        @Override
        int getCode() {
            return 3;
        }
    },
    NONE {
        @Override
        int getCode() {
            return 0;
        }
    };

    /**
     * Case-insensitive through upper-casing with Locale.ROOT. Null or an unknown name such as
     * "road" yields NORMAL instead of throwing.
     */
    public static MapType parse(final String type) {
        MapType result = NORMAL;
        if (null != type) {
            try {
                result = MapType.valueOf(type.toUpperCase(java.util.Locale.ROOT));
            } catch (final IllegalArgumentException ex) {
            }
        }
        return result;
    }

    /**
     * Codes differ from ordinals: HYBRID has ordinal 0 but code 4, so use getCode rather than
     * ordinal() where the number matters.
     */
    abstract int getCode();
}
