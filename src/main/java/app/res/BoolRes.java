package app.res;

/** Resource ids of the app, read from the aapt-made R. */
public final class BoolRes {

    /**
     * Ids only; read the value with Resources.getBoolean.
     */
    public static final int debugFeaturesEnabled = R.bool.debugFeaturesEnabled;
    public static final int isTablet = R.bool.isTablet;
}
