package iap;

/** A named feature switch, or a group of them sold as one in-app product. */
public interface Feature {

    String getName();

    /**
     * A group carries one flag of its own, independent of its members.
     */
    boolean isEnabled();
}
