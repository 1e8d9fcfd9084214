/*
 * Fans out SAX element start and end callbacks to a set of registered listeners, so several
 * handlers can share one android.sax element. Registration and notification lock the same set.
 * Because it is a HashSet, it drops duplicate listeners and gives no defined call order.
 */
package com.belronor.android.framework.map;

import android.sax.ElementListener;

import java.util.HashSet;
import java.util.Set;

import org.xml.sax.Attributes;

class ElementListenerGroup implements ElementListener {

    private final Set<ElementListener> listeners = new HashSet<ElementListener>();

    private void notifyEnd() {
        synchronized (this.listeners) {
            for (final ElementListener listener : this.listeners) {
                listener.end();
            }
        }
    }

    private void notifyStart(final Attributes attrs) {
        synchronized (this.listeners) {
            for (final ElementListener listener : this.listeners) {
                listener.start(attrs);
            }
        }
    }

    public void addListener(final ElementListener listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    @Override
    public void end() {
        notifyEnd();
    }

    @Override
    public void start(final Attributes attrs) {
        notifyStart(attrs);
    }
}
