package app.push;

/** A push SDK the app registers with (named in the config's pushBehavior.providers). */
public interface PushProvider {
    String getId();

    boolean isEnabled();

    /**
     * Can be null: both providers here return null before their SDK has an id.
     */
    String getPushRegistrationId();

    boolean supportsCategoryFilter();

    void addCategoryFilter(String category);

    void removeCategoryFilter(String category);
}
