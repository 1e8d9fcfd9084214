package app.resources.ids;

public final class DrawableIds {
    public static final int drawableId;

    static {
        drawableId = 2131230833;
    }

}
