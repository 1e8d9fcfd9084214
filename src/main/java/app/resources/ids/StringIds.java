/*
 * Two static final int string resource identifiers, set once in a static initializer.
 */
package app.resources.ids;

public final class StringIds {
    public static final int firstStringId;
    public static final int secondStringId;

    static {
        firstStringId = 2131886886;
        secondStringId = 2131886887;
    }

}
