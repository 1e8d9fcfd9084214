package com.belronor.android.framework.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import res.Ids;
import res.Layouts;

class ZoomControls extends LinearLayout {
    private ZoomListener listener;

    interface ZoomListener {
        void zoomIn();

        void zoomOut();

        void onRecenter();
    }

    ZoomControls(Context context) {
        super(context);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(Layouts.zoomControls, this);

        View zoomIn = findViewById(Ids.zoomInButton);
        View zoomOut = findViewById(Ids.zoomOutButton);
        View reCenter = findViewById(Ids.recenterButton);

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

    void setListener(ZoomListener listener) {
        this.listener = listener;
    }

}
