package app.res;

@SuppressWarnings({"WeakerAccess", "UnusedDeclaration", "SpellCheckingInspection"})
public final class StringIds {

    public static final int stringIdA = 0x7f140002;

    public static final int stringIdB = 0x7f140003;

    public static final int stringIdC = 0x7f140004;
}
