/*
 * Supplies the OverlayDataSet whose providers MapOverlaySettings uses while parsing.
 */
package com.belronor.android.framework.map;

public interface OverlayProvider
{
    OverlayDataSet getOverlayDataSet() ;
}
