package util;

public enum NetworkType {
    /**
     * NONE is an explicit value for no connection, so null is not needed.
     */
    WIFI, MOBILE, NONE
}
