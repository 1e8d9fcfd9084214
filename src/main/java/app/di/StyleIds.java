package app.di;

public final class StyleIds {
    public static final int styleId;

    static {
        styleId = 2131820661;
    }

}
