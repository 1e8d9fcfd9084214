/*
 * Four static final int color resource identifiers. A static block assigns them when the class is
 * first initialized.
 */
package app.resources.values;

public final class ColorIds {
    public static final int firstColorId;
    public static final int secondColorId;
    public static final int thirdColorId;
    public static final int fourthColorId;

    static {
        firstColorId = 2131821061;
        secondColorId = 2131821062;
        thirdColorId = 2131821065;
        fourthColorId = 2131821085;
    }

}
