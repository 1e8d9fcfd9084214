/*
 * Inflates a zoom-controls layout into itself and forwards clicks on its zoom-in, zoom-out and
 * recenter buttons to a single ZoomListener.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.res.ViewIds;
import app.res.LayoutRes;

class ZoomControls extends LinearLayout {
    /**
     * This is null until setListener is called, and button clicks are ignored while it is null.
     */
    private ZoomListener listener;

    interface ZoomListener {
        void zoomIn();

        void zoomOut();

        void onRecenter();
    }

    ZoomControls(Context context) {
        super(context);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutRes.zoomControls, this);

        // These views are used without null checks, so the inflated layout must contain all three
        // ids.
        View zoomIn = findViewById(ViewIds.zoomInButton);
        View zoomOut = findViewById(ViewIds.zoomOutButton);
        View reCenter = findViewById(ViewIds.recenterButton);

        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.zoomIn();
                }
            }
        });
        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.zoomOut();
                }
            }
        });
        reCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRecenter();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener. Passing null stops forwarding without detaching the click
     * handlers.
     */
    void setListener(ZoomListener listener) {
        this.listener = listener;
    }

}
