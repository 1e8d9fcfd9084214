/*
 * Registers a TypeSettings entry that carries only its base's context, service locator and
 * preferences. createHandler answers null instead of a parser.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;

import app.map.core.ServiceLocator;
import app.mapapi.XmlElementHandler;
import types.TypeSettings;

/** Settings type registered under {@link TypeSettings}; it reads no XML. */
class TypeSettingsStore extends BaseLayerManager implements TypeSettings {

    TypeSettingsStore(final Context context, final ServiceLocator serviceLocator,
            final SharedPreferences preferences) {
        super(context, serviceLocator, preferences);
    }

    @Override
    public XmlElementHandler createHandler() {
        return null;
    }
}
