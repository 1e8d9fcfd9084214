/*
 * Single no-argument callback; GeoCalloutView implements it and calls it on itself.
 */
package com.belronor.android.framework.map;

interface CompletionListener {
    void onComplete();
}
