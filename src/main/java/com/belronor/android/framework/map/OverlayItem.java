/*
 * Wraps a GeoOverlay as a MapMarker. select and remove become updateOverlay calls on the
 * OverlayManager, and the overlay's entries are exposed as CategoryItem objects. animateTo writes
 * a center and radius into the overlay's properties and asks the OverlayUpdater to refresh the
 * overlay when it is selected. release drops every reference, after which the item must not be
 * used.
 */
package com.belronor.android.framework.map;

import com.google.android.gms.maps.model.LatLng;

import app.map.style.GeoOverlay;
import app.map.style.OverlayEntry;
import app.map.style.OverlayManager;
import mapapi.MapCategory;
import app.mapapi.MapMarker;
import updates.OverlayUpdater;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class OverlayItem implements MapMarker
{
    private GeoOverlay overlay;
    private OverlayUpdater overlayManager;
    /**
     * The OverlayManager that keeps overlay state; select, remove and isSelected all go through
     * it.
     */
    private OverlayManager listener;
    private List<MapCategory> items = new ArrayList<MapCategory>();

    OverlayItem(final GeoOverlay overlay, final OverlayUpdater overlayManager, final OverlayManager listener)
    {
        super();
        this.overlay = overlay;
        this.overlayManager = overlayManager ;
        this.listener = listener ;
        
        // One CategoryItem for each entry, in entry order; an overlay without entries gets an
        // empty list.
        if(overlay.hasEntries()) 
        {
            final List<OverlayEntry> categories = overlay.getEntries();
            
            for(final OverlayEntry category : categories)
            {
                items.add(new CategoryItem(category));
            }
        }
        
        
    }

    @Override
    public void remove()
    {
        // Disables with a null category, whether or not the overlay has categories.
        listener.updateOverlay(overlay, false, null) ;
    }

    @Override
    public void animateTo(final LatLng latLng, final double radius)
    {
        // Nothing happens for a null position or a radius of zero or less. For example, a radius
        // of 2.5 is stored as the string 2.5, alongside the position's latitude and longitude.
        if (latLng != null && 0.0 < radius)
        {
            final Map<String,String> properties = overlay.getProperties();
            
            properties.put("radius", String.valueOf(radius));
            properties.put("latitude", String.valueOf(latLng.latitude));
            properties.put("longitude", String.valueOf(latLng.longitude));
            
            // Only a selected overlay is refreshed now; otherwise the new values simply stay in
            // the properties.
            if(isSelected())
                overlayManager.refreshOverlay(overlay) ;
        }
    }

    @Override
    public boolean isShown()
    {
        return overlay.getSource().isVisible() ;
    }

    @Override
    public void select()
    {
        // For categorized overlays, the overlay's currently selected entry is passed as the
        // category.
        if(overlay.hasEntries()) 
        {
            listener.updateOverlay(
                    overlay, 
                    true, 
                    overlay.getSelectedEntry());
        }
        else
        {
            listener.updateOverlay(overlay, true, null);
        }
       
    }
    
    boolean matchesId(final String id)
    {
        // Exact, case-sensitive match on the overlay key; throws once release has cleared the
        // overlay.
        return overlay.getKey().equals(id);
    }
    
    public boolean isSelected()
    {
        return listener.hasOverlay(
                overlay.getKey()) ;
    }

    @Override
    public String getName()
    {
        return overlay.getName();
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((overlay == null) ? 0 : overlay.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        
        final Class<? extends Object> classB = obj.getClass() ; 
        
        // Requires the exact class, as CategoryItem does, so a subclass instance never compares
        // equal.
        if (OverlayItem.class != classB) 
        {
            return false ;
        }
        
        final OverlayItem other = (OverlayItem) obj;
        if (overlay == null)
        {
            if (other.overlay != null)
            {
                return false;
            }
        }
        else if (!overlay.equals(other.overlay))
        {
            return false;
        }
        return true;
    }

    void release()
    {
        overlay = null ;
        overlayManager = null ;
        listener = null ;
        // Every item was built as a CategoryItem in the constructor, so the cast holds; clearing
        // the items drops their entry references too.
        for(final MapCategory category : items)
        {
            ((CategoryItem)category).clear() ;
        }
        items.clear() ;
        // With the list set to null, a second release call throws, so release may run only once.
        items = null ;
    }
    
    @Override
    public String toString()
    {
        return getName();
    }
}
