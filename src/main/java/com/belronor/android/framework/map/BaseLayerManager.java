package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;

import app.map.core.ServiceLocator;
import app.mapapi.XmlElementHandler;
import core.MapSetting;

/**
 * Base of the settings stores of one map: context, service locator and preferences, and the XML handler that
 * fills the store.
 */
abstract class BaseLayerManager implements HandlerFactory, MapSetting {

    protected final Context context;
    protected final ServiceLocator services;
    protected final ServiceLocator serviceLocator;
    protected final SharedPreferences preferences;
    protected final String logTag;
    protected final String TAG;

    BaseLayerManager(final Context context, final ServiceLocator serviceLocator,
            final SharedPreferences preferences) {
        this.context = context;
        // services and serviceLocator hold the same locator, and logTag and TAG hold the same
        // string.
        this.services = serviceLocator;
        this.serviceLocator = serviceLocator;
        this.preferences = preferences;
        // The runtime class name, so each store logs under its own subclass.
        this.logTag = getClass().getSimpleName();
        this.TAG = this.logTag;
    }

    @Override
    public abstract XmlElementHandler createHandler();

    /** Called once all XML files were parsed. */
    void onSettingsApplied() {
    }

    protected void putString(final String key, final String value) {
        // apply() writes to disk asynchronously; the in-memory preferences show the value at once.
        this.preferences.edit().putString(key, value).apply();
    }

    protected void putPreference(final String key, final String value) {
        putString(key, value);
    }
}
