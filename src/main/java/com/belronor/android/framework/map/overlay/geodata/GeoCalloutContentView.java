package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/** Content of a geo callout made by an overlay's GeoOverlayFactory; keeps its state over recreation. */
public abstract class GeoCalloutContentView extends View {

    /**
     * There is only a Context constructor, so the view is built in code and not inflated from
     * layout XML.
     */
    public GeoCalloutContentView(final Context context) {
        super(context);
    }

    /** Puts what the content needs to be shown again into the state. */
    public abstract void saveState(Bundle state);
}
