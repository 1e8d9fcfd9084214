/*
 * Marks an item as HTML content and always hides its published and updated times on the abstract.
 */
package app.feed;

public class HtmlItem extends ContentItem {
    @Override
    public ContentType getType() {
        return ContentType.HTML;
    }

    @Override
    public boolean showPublishedTimeOnAbstract() {
        return false;
    }

    @Override
    public boolean showUpdatedTimeOnAbstract() {
        return false;
    }
}
