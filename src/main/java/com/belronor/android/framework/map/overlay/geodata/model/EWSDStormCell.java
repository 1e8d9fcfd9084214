/*
 * Storm cell type that adds an integer icon code to StormCellBase.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

public interface EWSDStormCell
    extends StormCellBase {

    public int getIcon();
}
