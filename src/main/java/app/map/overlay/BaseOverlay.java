/*
 * Tracks three flags so that subclass hooks run in a fixed order: onHost while attached, listening
 * once registerListeners and onAttach have run, renderingSuspended between pause and resume. Host
 * and size listeners are added by attach and removed by detach; subclass listeners wait for the
 * first onStart and are undone in detach through onDetach and unregisterListeners. Pause and stop
 * call onDeactivate, start and resume call onActivate.
 */
package app.map.overlay;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

/**
 * Common lifecycle of the map overlays: attaching to the host (its viewport and size listeners), at the first
 * start {@link #registerListeners()} and {@link #onAttach()}, activation while the map runs, z-index and visibility
 * kept over recreation. {@code restoreState} passes on to {@code onRestoreInstanceState}, the name the overlays
 * override.
 */
public abstract class BaseOverlay implements MapOverlay, OverlayListener, SizeListener {

    protected final Context context;
    /**
     * TAG and tag hold the same runtime class name, so each subclass gets its own.
     */
    protected final String TAG;
    protected final String tag;
    /**
     * host and mapHost always refer to the same host.
     */
    protected MapOverlayHost host;
    protected MapOverlayHost mapHost;
    /**
     * Null until the first viewport change, in which case getCenter returns null.
     */
    protected MapCameraPosition cameraPosition;
    protected int width;
    protected int height;
    protected int viewWidth;
    protected int viewHeight;
    /**
     * Makes a second detach a no-op.
     */
    private boolean onHost;
    /** On its host with its rendering suspended (not started yet, or paused): TileMapOverlay then clears its tiles
     *  when it is active again. */
    protected boolean attached;
    protected boolean renderingSuspended;
    /**
     * Keeps repeated onStart calls from registering subclass listeners twice.
     */
    private boolean listening;
    private boolean visible = true;
    private boolean enabled = true;
    private float zIndex;

    protected BaseOverlay(final Context context) {
        this.context = context;
        this.TAG = getClass().getSimpleName();
        this.tag = this.TAG;
    }

    // Attaching.

    @Override
    public void attach(final MapOverlayHost host) {
        this.host = host;
        this.mapHost = host;
        onHost = true;
        attached = true;
        host.addListener(this);
        host.addSizeListener(this);
    }

    public void detach() {
        if (!onHost) {
            return;
        }
        // Undoes onStart only if it ran, with onDetach before unregisterListeners.
        if (listening) {
            listening = false;
            onDetach();
            unregisterListeners();
        }
        host.removeListener(this);
        host.removeSizeListener(this);
        onHost = false;
        attached = false;
    }

    protected void onAttach() {
    }

    protected void onDetach() {
    }

    protected void registerListeners() {
    }

    protected void unregisterListeners() {
    }

    // Lifecycle.

    @Override
    public void onStart() {
        if (onHost && !listening) {
            listening = true;
            registerListeners();
            onAttach();
        }
        // Running now, so the suspended marker is cleared before onActivate.
        attached = false;
        onActivate();
    }

    @Override
    public void onResume() {
        renderingSuspended = false;
        attached = false;
        onActivate();
    }

    @Override
    public void onPause() {
        renderingSuspended = true;
        // Marked only while on a host; a detached overlay stays unmarked.
        attached = onHost;
        onDeactivate();
    }

    @Override
    public void onStop() {
        renderingSuspended = true;
        attached = onHost;
        onDeactivate();
        // Stop does the same as pause, then also stops data processing.
        onStop2();
    }

    @Override
    public void onDestroy() {
        // Listeners go before resources are released, so no callback reaches a released overlay.
        detach();
        releaseResources();
    }

    protected void onActivate() {
    }

    protected void onDeactivate() {
    }

    /** Stops the overlay's data processing. */
    protected void onStop2() {
    }

    public void releaseResources() {
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Keys use the class name, so two overlays of the same class write the same keys.
        outState.putFloat(tag + "_zIndex", zIndex);
        outState.putBoolean(tag + "_visible", visible);
    }

    @Override
    public void restoreState(final Bundle savedInstanceState) {
        onRestoreInstanceState(savedInstanceState);
    }

    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            // A missing key keeps the current value; restoring sets visible directly, without
            // onVisibilityChanged.
            zIndex = savedInstanceState.getFloat(tag + "_zIndex", zIndex);
            visible = savedInstanceState.getBoolean(tag + "_visible", visible);
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
    }

    // Events.

    public void onVisibilityChanged(final boolean visible) {
    }

    public void onMapReady() {
    }

    public void onLayerRefreshed() {
    }

    public void onUpdate() {
    }

    @Override
    public void onViewportChanged(final MapCameraPosition position) {
        cameraPosition = position;
    }

    @Override
    public void onSizeChanged(final int width, final int height) {
        onSurfaceChanged(width, height);
    }

    public void onSurfaceChanged(final int width, final int height) {
        this.width = width;
        this.height = height;
        // Both pairs always hold the same size.
        this.viewWidth = width;
        this.viewHeight = height;
    }

    // State.

    @Override
    public void clear() {
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setVisible(final boolean visible) {
        // Only a real change calls onVisibilityChanged.
        if (this.visible != visible) {
            this.visible = visible;
            onVisibilityChanged(visible);
        }
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setZIndex(final float zIndex) {
        this.zIndex = zIndex;
    }

    public float getZIndex() {
        return zIndex;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void invalidate() {
    }

    @Override
    public LatLng getCenter() {
        return null == cameraPosition ? null : cameraPosition.getTarget();
    }

    @Override
    public void setClickable(final boolean clickable) {
    }

    @Override
    public void setFading(final boolean fading) {
    }
}
