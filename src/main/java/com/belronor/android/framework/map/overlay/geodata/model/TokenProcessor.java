package com.belronor.android.framework.map.overlay.geodata.model;

/** Receives a polyline front cut into its symbols (tokens); see {@link BaseTokenProcessor}. */
public interface TokenProcessor {

    /**
     * Checked after the line is drawn and before each symbol; true stops the remaining symbols.
     */
    boolean isCancelled();
}
