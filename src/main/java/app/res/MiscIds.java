/*
 * Names resource identifiers: four ids are fixed hexadecimal literals, and three menu ids are read
 * from R.menu for the closing-setting, location-search and story menus.
 */
package app.res;

@SuppressWarnings("WeakerAccess")
public final class MiscIds {

    public static final int miscIdA = 0x7f0e0002;
    public static final int miscIdB = 0x7f0e0005;
    public static final int miscIdC = 0x7f0e0006;
    public static final int miscIdD = 0x7f0e0007;

    public static final int closingSettingMenu = R.menu.closing_setting_menu;
    public static final int searchLocationMenu = R.menu.search_location_menu;
    public static final int story_menu = R.menu.story_menu;
}
