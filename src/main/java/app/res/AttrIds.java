/*
 * Names resource identifiers for use elsewhere: four attribute ids are fixed hexadecimal literals,
 * and the banner and enter/exit animation ids are read from R.anim.
 */
package app.res;

@SuppressWarnings("WeakerAccess")
public final class AttrIds {

    public static final int attrAbrStyle = 0x7f01001f;
    public static final int attrBorderWidth = 0x7f010020;
    public static final int attrCornerRadius = 0x7f010021;
    public static final int attrIconTint = 0x7f010022;

    public static final int banner_hide = R.anim.banner_hide;
    public static final int banner_show = R.anim.banner_show;
    public static final int enterAnimation = R.anim.enter_animation;
    public static final int exitAnimation = R.anim.exit_animation;
}
