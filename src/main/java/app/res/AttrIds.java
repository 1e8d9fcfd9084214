package app.res;

@SuppressWarnings("WeakerAccess")
public final class AttrIds {

    public static final int attrAbrStyle = 0x7f01001f;
    public static final int attrBorderWidth = 0x7f010020;
    public static final int attrCornerRadius = 0x7f010021;
    public static final int attrIconTint = 0x7f010022;
}
