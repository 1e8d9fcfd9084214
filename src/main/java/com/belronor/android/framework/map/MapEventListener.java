package com.belronor.android.framework.map;

/**
 * Callback with no arguments; it only signals that the event happened.
 */
interface MapEventListener {

    void onEvent();

}
