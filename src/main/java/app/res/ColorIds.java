package app.res;

@SuppressWarnings("WeakerAccess")
public final class ColorIds {

    public static final int colorAccent = 0x7f050002;
    public static final int colorPrimaryText = 0x7f050006;
    public static final int colorSecondaryText = 0x7f050008;
}
