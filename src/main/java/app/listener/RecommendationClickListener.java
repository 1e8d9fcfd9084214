package app.listener;

/** Told when a recommended story is clicked (the recommendation views forward the click to their activity). */
public interface RecommendationClickListener
{
    /**
     * The url is that of the clicked recommended story.
     */
    void onRecommendationClicked(String url);
}
