/*
 * Names the kinds of feed item that ContentItem.getType can report.
 */
package app.feed;

public enum ContentType {
    ARTICLE,
    VIDEO_CLIP,
    HTML
}
