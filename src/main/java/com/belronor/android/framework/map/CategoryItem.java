/*
 * Adapts an overlay entry to the MapCategory interface used by map markers, taking the name from
 * the wrapped entry and comparing instances by that entry alone.
 */
package com.belronor.android.framework.map;

import app.map.style.OverlayEntry;
import mapapi.MapCategory;

class CategoryItem implements MapCategory
{
    public String getCategoryName()
    {
        return category.getName();
    }
    
    /**
     * Set to null by clear; after that, getCategoryName and toString throw NullPointerException
     * because they read the name through this reference.
     */
    private OverlayEntry category;
    
    CategoryItem(final OverlayEntry category)
    {
        super();
        this.category = category ;
    }

    /**
     * Called by OverlayItem.release so that the released marker no longer holds any entry.
     */
    void clear()
    {
        category = null ;
    }
    
    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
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
        
        // Requires the exact class, so an instance of a subclass is never equal to a CategoryItem
        // even when it wraps the same entry.
        if (CategoryItem.class != classB) 
        {
            return false ;
        }
        final CategoryItem other = (CategoryItem) obj;
        if (category == null)
        {
            if (other.category != null)
            {
                return false;
            }
        }
        else if (!category.equals(other.category))
        {
            return false;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Matches equals: equal entries give equal hashes, and a cleared item hashes to 31 * 1 + 0
        // = 31.
        result = prime * result + ((category == null) ? 0 : category.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return getCategoryName();
    }
}
