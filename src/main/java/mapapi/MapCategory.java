package mapapi;

/** A category of a geo overlay offered to the user (e.g. "Severe only"). */
public interface MapCategory {
    /**
     * Returns the text shown to the user for this category.
     */
    String getCategoryName();
}
