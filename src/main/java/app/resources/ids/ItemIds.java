/*
 * Four static final int resource identifiers, assigned once in a static initializer when the class
 * loads.
 */
package app.resources.ids;

public final class ItemIds {
    public static final int firstId;
    public static final int secondId;
    public static final int thirdId;
    public static final int fourthId;

    static {
        firstId = 2131558431;
        secondId = 2131558432;
        thirdId = 2131558433;
        fourthId = 2131558434;
    }

}
