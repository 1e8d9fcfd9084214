/*
 * Callback that is given an android.sax Element to act on and returns nothing.
 */
package app.mapapi;

import android.sax.Element;

public interface XmlElementHandler {
    void handleElement(Element element);
}
