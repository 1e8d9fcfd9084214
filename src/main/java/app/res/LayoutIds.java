package app.res;

public final class LayoutIds {

    public static final int layoutMain = 0x7f0b0012;
}
