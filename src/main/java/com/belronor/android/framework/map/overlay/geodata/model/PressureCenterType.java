package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/** High or low pressure centre, drawn as its letter. */
public enum PressureCenterType {
    HIGH("H", Color.BLUE),
    LOW("L", Color.RED);

    /**
     * Density-independent size. At density 2 the letter is 40 px, and with zoom factor 1.5 it is
     * 60 px.
     */
    private static final float TEXT_SIZE_DP = 20f;

    private final String label;
    private final int color;

    PressureCenterType(final String label, final int color) {
        this.label = label;
        this.color = color;
    }

    public String getLabel() {
        return label;
    }

    /** Sets the paint for the letter at the zoom factor (1 = the letter's size on screen). */
    public void applyPaint(final Paint paint, final double zoomFactor, final Context context) {
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Centred, so the x passed to drawText is the middle of the letter.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize((float) (TEXT_SIZE_DP * context.getResources().getDisplayMetrics().density * zoomFactor));
    }
}
