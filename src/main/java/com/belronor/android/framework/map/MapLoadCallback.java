package com.belronor.android.framework.map;

/**
 * Signals that loading finished and passes no result or error.
 */
interface MapLoadCallback {

    void onLoaded();

}
