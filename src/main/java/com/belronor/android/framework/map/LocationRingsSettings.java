/*
 * Keeps whether location rings are shown as an OverlayType name in SharedPreferences and tells
 * registered listeners about each change. setRingsEnabled maps the flag to RINGS or NOTHING, saves
 * it through storeMode and then notifies the listeners. isRingsEnabled and getCurrentMode read the
 * saved value back. Availability comes from a feature setting rather than from the saved mode, and
 * no XML handler is supplied.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;

import app.mapapi.XmlElementHandler;
import app.res.StringRes;
import app.map.core.ServiceLocator;
import feature.FeatureSetting;
import app.overlay.controller.OverlayController;
import app.overlay.controller.OverlayFeatureListener;
import overlay.OverlayType;

import java.util.LinkedHashSet;
import java.util.Set;

public class LocationRingsSettings extends 
            BaseLayerManager
            implements OverlayController
{
    /**
     * Resolved once from a string resource, and used as the key for every read and write of the
     * mode.
     */
    private final String modePreferenceKey ;
    
    /**
     * Insertion-ordered, holds each listener once, and is only touched while holding its own lock.
     */
    private final Set<OverlayFeatureListener> listeners =
            new LinkedHashSet<OverlayFeatureListener>() ;
    
    LocationRingsSettings(
            final Context context, 
            final ServiceLocator services, 
            final SharedPreferences preferenceStore)
    {
        super(context, services, preferenceStore) ;
        
        // Preference key of the rings mode...
        //
        modePreferenceKey = this.context.getString(StringRes.locationRingsModeKey) ;
    }

    private void notifyListeners(final OverlayType type)
    {
        // Listeners run while the lock is held, so a callback must not add or remove listeners,
        // because that would change the set while it is being iterated.
        synchronized(listeners)
        {
            for(final OverlayFeatureListener listener : listeners)
            {
                listener.onFeatureChanged(type) ;
            }
        }
    }
    
    private void onModeChanged(final OverlayType type)
    {
    }
    
    private void storeMode(final OverlayType type)
    {
        final SharedPreferences.Editor editor =
                preferences.edit() ;
        
        // Store a value...
        //
        editor.putString(
                modePreferenceKey, 
                type.name()) ;
        // apply updates the in-memory preferences before it returns, so listeners notified next
        // already read the new mode through isRingsEnabled.
        editor.apply() ;
        
        // Notify listeners and react...
        //
        notifyListeners(type) ;
        // Runs after the listeners; in this class it does nothing.
        onModeChanged(type) ;
    }

    @Override
    public XmlElementHandler createHandler()
    {
        // Rings have no configuration XML, so there is no element handler.
        return null ;
    }

    @Override
    public boolean isRingsEnabled()
    {
        // Read the stored mode...
        //
        final OverlayType type =
                OverlayType.fromName(
                        preferences.getString(
                                modePreferenceKey, 
                                null)) ;
        
        // Return ring state...
        //
        final boolean isRingMode =
                (OverlayType.RINGS == type) ;
        
        return isRingMode ;
    }

    /**
     * Any mode other than RINGS is reported as NOTHING.
     */
    public OverlayType getCurrentMode()
    {
        if(isRingsEnabled())
        {
            return OverlayType.RINGS ;
        }
        else
        {
            return OverlayType.NOTHING ;
        }
    }

    @Override
    public void addListener(final OverlayFeatureListener listener)
    {
        synchronized(listeners)
        {
            // Only a listener that was not already registered is sent the current mode at once;
            // adding the same listener again sends nothing.
            if(listeners.add(listener))
            {
                // Send initial state to new listener...
                //
                listener.onFeatureChanged(getCurrentMode()) ;
            }
        }
    }

    @Override
    public void removeListener(final OverlayFeatureListener listener)
    {
        synchronized(listeners)
        {
            listeners.remove(listener) ;
        }
    }

    @Override
    public boolean isRingsAvailable()
    {
        // Depends only on the LocationRings feature setting, not on the saved mode.
        return services.get(
                        FeatureSetting.class)
                .isEnabled("LocationRings") ; //$NON-NLS-1$
    }

    @Override
    public void setRingsEnabled(final boolean useRings)
    {
        // Saves the mode and notifies listeners even when the mode is unchanged; for example, two
        // calls with true notify twice.
        storeMode(
                useRings 
                    ? OverlayType.RINGS : OverlayType.NOTHING) ;
    }
}
