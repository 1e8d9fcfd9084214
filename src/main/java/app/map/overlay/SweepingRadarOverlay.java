/*
 * Draws a rotating sweep arm and a fixed center image as two Google Maps ground overlays over the
 * current sweeping-radar layer, and can move the camera to frame that radar. onLayerUpdated takes
 * each new layer configuration, decides whether the arm and the center image must be rebuilt, and
 * adds them again; onViewportChanged adds or removes both by zoom and opacity. A Handler runs both
 * timed jobs: message 1 turns the arm 2 degrees and posts itself again, and message 2 retries the
 * camera move until the map has a size. Lifecycle, visibility and focus callbacks start and stop
 * the arm's message chain, and the arm angle and the pending camera move are kept through
 * instance-state saving.
 */
package app.map.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.weather.overlay.AnimationType;
import app.weather.overlay.Layer;
import app.weather.overlay.LayerConfig;
import app.weather.overlay.LayerManager;
import app.weather.overlay.LayerUpdateListener;
import app.weather.overlay.SweepArmStyle;
import app.util.Logger;
import app.map.core.ServiceLocator;
import app.res.Drawable2;
import app.map.tile.BitmapTiles;
import util.GeoUtils;

class SweepingRadarOverlay extends BaseOverlay implements LayerUpdateListener {

    /**
     * Both Bundle keys are the class's simple name, an underscore, then a fixed suffix, so the two
     * entries written here have distinct names.
     */
    private static final String KEY_ANIMATE_TO_SWEEPING =
        SweepingRadarOverlay.class.getSimpleName() + "_" + "is_animate_to_sweeping_radar_position";

    private static final String KEY_SWEEPING_ARM_ANGLE =
        SweepingRadarOverlay.class.getSimpleName() + "_" + "sweeping_arm_angle";

    private final LayerManager registry;

    /**
     * Height divided by width of the sweep-arm drawable; the arm overlay is range meters wide and
     * range times this ratio tall, so an image 512 wide and 64 tall gives 0.125 and a 100000 m arm
     * 12500 m tall.
     */
    private final float aspectRatio;

    /**
     * Last layer kept by onLayerUpdated, null until one arrives; the overlay builders, the camera
     * move and the handler read center, range, opacity and sweep timing from it.
     */
    private Layer rasterLayer;
    private GroundOverlay armOverlay;
    private GroundOverlay centerOverlay;
    /**
     * Arm bearing in degrees, kept in [0, 360) by the handler and saved with instance state, so a
     * rebuilt arm starts at the last angle.
     */
    private float armAngle = 0;

    private SweepArmStyle radarStyle;

    /**
     * Set when a camera move onto the radar is wanted but cannot run yet; cleared only once
     * animateToSweepingRadarPosition has started the camera animation.
     */
    private boolean pendingSweepAnimation;
    /**
     * True only for a sweeping layer outside LOOPING display; while it is false addArmOverlay
     * creates nothing.
     */
    private boolean showSweepingArm;

    SweepingRadarOverlay(Context context, ServiceLocator serviceLocator) {
        super(context);
        registry = serviceLocator.get(LayerManager.class);


        // Reads the drawable's pixel size into the returned Options so aspectRatio is worked out
        // once, not on every arm rebuild.
        BitmapFactory.Options options = BitmapTiles.decodeBitmapBounds(this.context.getResources(), Drawable2.SWEEP_ARM);
        aspectRatio = (float) options.outHeight / options.outWidth;
    }

    /**
     * Builds the arm only when none exists; with anchor (0, 1) the image's bottom-left corner sits
     * on the radar center, so the arm reaches range meters outward and turns about the center when
     * its bearing changes.
     */
    private void addArmOverlay() {
        if (armOverlay == null) {
            if (showSweepingArm) {
                Resources resources = context.getResources();
                int range = rasterLayer.getRadarRange()
                    .getMeters();
                GoogleMap map = mapHost.getMap();
                armOverlay = map.addGroundOverlay(new GroundOverlayOptions().anchor(0, 1).position(
                    rasterLayer.getCenter(),
                    range,
                    range * aspectRatio)
                    .image(armDescriptor(resources, rasterLayer.getSweepArmColor()))
                    .transparency(1 - rasterLayer.getOpacity())
                    .zIndex(adjustZIndex(getZIndex()))
                    .bearing(armAngle));
                // The rotation chain starts together with each new arm; startSweepingArmRotation
                // adds no second chain if one is running.
                startSweepingArmRotation();
            }
        }
    }

    private void addCenterOverlay() {
        if (centerOverlay == null) {

            SweepArmStyle radarStyle = this.radarStyle;

            if (radarStyle != null) {

                GoogleMap map = mapHost.getMap();
                // The center image is centered on the radar and 2.01 times the range on each side,
                // a little more than the full diameter: a 100000 m range gives 201000 m.
                int range = (int) ((float) rasterLayer.getRadarRange()
                    .getMeters() * 2.01f);
                centerOverlay = map.addGroundOverlay(new GroundOverlayOptions().anchor(0.5f, 0.5f).position(
                    rasterLayer.getCenter(),
                    range,
                    range)
                    .image(BitmapDescriptorFactory.fromResource(radarStyle.getArmValue()))
                    .zIndex(getZIndex()));
            }
        }
    }

    /**
     * Frames the square reaching range meters to each side of the center with a 200 ms camera
     * animation; with no layer or no radar range it does nothing and leaves pendingSweepAnimation
     * as it was.
     */
    private void animateToSweepingRadarPosition() {
        Logger.debug(TAG, "amimateToSweepingRadarPosition");
        Layer currentLayer = rasterLayer;
        if (currentLayer != null) {
            if (currentLayer.getRadarRange() != null) {
                final LatLng center = currentLayer.getCenter();
                final int range = currentLayer.getRadarRange()
                    .getMeters();
                // bounds with zero padding need a laid-out map, otherwise retry later
                if (viewWidth != 0 && viewHeight != 0) {
                    GoogleMap googleMap = mapHost.getMap();
                    LatLngBounds bounds = LatLngBounds.builder()
                        .include(GeoUtils.offset(center, range, range))
                        .include(GeoUtils.offset(center,
                            -range,
                            -range))
                        .build();
                    final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 0);
                    googleMap.animateCamera(cameraUpdate, 200, null);
                    pendingSweepAnimation = false;
                } else {
                    // The map has no size yet, so the same message is posted again to retry in 200
                    // ms; onDetach drops any retry still queued.
                    sweepHandler.sendEmptyMessageDelayed(2, 200L);
                }
            }
        }
    }

    // message 1 advances the sweeping arm, message 2 moves the camera onto the radar
    private final Handler sweepHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler is bound to the Looper of the thread that builds this
            // overlay, so both messages run on that thread and may touch the map objects.
            switch (msg.what) {

                case 2:
                    animateToSweepingRadarPosition();
                    break;

                // The next tick is queued before the angle changes, so the chain keeps running; a
                // sweep time of 3600 ms gives a 20 ms wait between steps.
                case 1:

                    // 180 steps of 2 degrees make one full turn
                    sweepHandler.sendEmptyMessageDelayed(1, rasterLayer.getSweepSettings()
                        .getMillis() / 180);
                    armAngle += 2;
                    // Wraps after a full turn: 358 + 2 = 360 becomes 0.
                    if (armAngle >= 360) {
                        armAngle -= 360;
                    }
                    // Ticks can arrive while no arm exists; the angle still advances and the next
                    // arm starts from it.
                    if (armOverlay != null) {
                        armOverlay.setBearing(armAngle);
                    }
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Without a sweeping layer it only marks the camera move as pending; with one, it posts
     * message 2 only when a move was already pending, for example one restored from saved state.
     */
    private void scheduleSweepAnimation() {
        Layer currentLayer = rasterLayer;
        if (currentLayer == null || !currentLayer.isSweepingRadar()) {
            pendingSweepAnimation = true;
            return;
        }
        if (pendingSweepAnimation) {
            sweepHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Lifts the arm 0.0001 above the given z, so at equal z it draws above the center image.
     */
    private static float adjustZIndex(float zIndex) {
        return 0.0001f + zIndex;
    }

    /**
     * Uses the sweep-arm drawable as it is when colorArgb is -1; otherwise redraws it into a new
     * ARGB_8888 bitmap through a SRC_IN filter, which keeps the drawable's alpha and paints each
     * visible pixel in the given color.
     */
    private static BitmapDescriptor armDescriptor(Resources resources,
                                                  int colorArgb) {
        if (colorArgb == -1) {
            return BitmapDescriptorFactory.fromResource(Drawable2.SWEEP_ARM);
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(resources, Drawable2.SWEEP_ARM);
            Paint paint = new Paint();
            ColorFilter filter = new PorterDuffColorFilter(colorArgb, PorterDuff.Mode.SRC_IN);
            paint.setColorFilter(filter);
            Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            return BitmapDescriptorFactory.fromBitmap(resultBitmap);
        }
    }

    /**
     * Rotation stops first so no tick reaches an arm being removed; nulling the field lets
     * addArmOverlay build a new one.
     */
    private void removeArmOverlay() {
        stopSweepingArmRotation();
        if (armOverlay != null) {
            armOverlay.remove();
            armOverlay = null;
        }
    }

    private void removeCenterOverlay() {
        if (centerOverlay != null) {
            centerOverlay.remove();
            centerOverlay = null;
        }
    }

    private void startSweepingArmRotation() {
        Logger.debug(TAG,
            "startSweepingArmRotationIfNecessary :: mRenderingSuspended = "
                + renderingSuspended
                + "; mCurrentLayer = "
                + rasterLayer);
        if (!renderingSuspended && rasterLayer != null && rasterLayer.isSweepingRadar()) {

            // Only one message-1 chain may run; a second chain would double the sweep speed.
            if (!sweepHandler.hasMessages(1)) {
                sweepHandler.sendEmptyMessage(1);
            }
        }
    }

    private void stopSweepingArmRotation() {
        if (sweepHandler.hasMessages(1)) {
            sweepHandler.removeMessages(1);
        }
    }

    @Override
    protected void onActivate() {
        super.onActivate();
        startSweepingArmRotation();
    }

    @Override
    protected void onAttach() {
        super.onAttach();
        // The layer listener is registered only between onAttach and onDetach, so no layer updates
        // arrive while detached.
        registry.addListener(this);
        startSweepingArmRotation();
        scheduleSweepAnimation();
    }

    @Override
    protected void onDetach() {
        super.onDetach();
        registry.removeListener(this);
        stopSweepingArmRotation();

        // A queued camera-move retry is dropped as well, so no message 2 runs after detach.
        if (sweepHandler.hasMessages(2)) {
            sweepHandler.removeMessages(2);
        }
    }

    @Override
    protected void onDeactivate() {
        super.onDeactivate();
        stopSweepingArmRotation();
    }

    @Override
    public void onLayerUpdated(LayerConfig layerConfig) {
        Logger.debug(TAG, "onRasterLayerSettingsChanged :: rasterLayerSettings = " + layerConfig);
        Layer newRasterLayer = layerConfig.getLayer();
        // Since the identity test is the second alternative, changed is true whenever the new
        // layer is a different object, including a change to or from null, even when equals holds.
        boolean changed = rasterLayer != null && !rasterLayer.equals(newRasterLayer) || rasterLayer != newRasterLayer;
        boolean canSweep = newRasterLayer != null && newRasterLayer.isSweepingRadar();

        SweepArmStyle newSweepingRadarStyle = layerConfig.getSweepArmStyle();
        boolean styleChanged = radarStyle != newSweepingRadarStyle;

        AnimationType mode = layerConfig.getDisplayMode();
        // LOOPING display hides the arm; any other mode allows it for a sweeping layer.
        boolean draw = AnimationType.LOOPING == mode;

        showSweepingArm = canSweep && !draw;

        // The arm is removed and the stored layer replaced when the layer cannot sweep, has
        // changed or is looping; otherwise the existing arm and layer stay.
        if (!canSweep || changed || draw) {
            removeArmOverlay();
            rasterLayer = newRasterLayer;
        }

        // Removing first matters because addCenterOverlay does nothing while a center image
        // exists, so a changed layer or style would otherwise keep the old image.
        if (!canSweep || changed || styleChanged) {
            removeCenterOverlay();
            radarStyle = newSweepingRadarStyle;
        }

        if (showSweepingArm) {
            addArmOverlay();
        }

        // A center image is added only for a sweeping layer that changed or got a new style;
        // addCenterOverlay still skips it when the style is null.
        if (canSweep && (changed || styleChanged)) {
            addCenterOverlay();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Showing and hiding the overlay starts and stops the arm rotation through onActivate and
        // onDeactivate.
        if (visible) {
            onActivate();
        } else {
            onDeactivate();
        }
    }

    @Override
    public void attach(MapOverlayHost mapHost) {

        super.attach(mapHost);
    }

    @Override
    public void onDestroy() {
        // The ground overlays are removed from the map before the base class tears down; removing
        // the arm also stops its rotation chain.
        removeArmOverlay();
        removeCenterOverlay();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_ANIMATE_TO_SWEEPING, pendingSweepAnimation);
        outState.putFloat(KEY_SWEEPING_ARM_ANGLE, armAngle);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            onActivate();
        } else {
            onDeactivate();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Missing keys read as false and 0; the restored angle becomes the starting bearing of the
        // next arm that is built.
        pendingSweepAnimation = savedInstanceState.getBoolean(KEY_ANIMATE_TO_SWEEPING);
        armAngle = savedInstanceState.getFloat(KEY_SWEEPING_ARM_ANGLE);


    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (armOverlay != null) {
            armOverlay.setVisible(visible);
        }

        if (centerOverlay != null) {
            centerOverlay.setVisible(visible);
        }
    }

    @Override
    public void setZIndex(float z) {
        super.setZIndex(z);
        if (armOverlay != null) {
            // The arm keeps its small offset above the new z so it stays drawn over the center
            // image.
            armOverlay.setZIndex(adjustZIndex(z));
        }

        if (centerOverlay != null) {
            centerOverlay.setZIndex(z);
        }
    }

    @Override
    public void onViewportChanged(MapCameraPosition mapViewport) {
        super.onViewportChanged(mapViewport);
        Layer layer = rasterLayer;
        if (layer != null && layer.isSweepingRadar()) {
            final int z = mapViewport.getZoom();
            // Both overlays are shown only from zoom 4 through 16 and while opacity is above 0,
            // since 1 - opacity >= 1 holds at opacity 0 or below; outside that range both are
            // removed, which also stops the rotation.
            if (z >= 4 && z <= 16 && !(1 - layer.getOpacity() >= 1)) {

                    addArmOverlay();
                    addCenterOverlay();
            } else {
                    removeArmOverlay();
                    removeCenterOverlay();
            }
        }
    }

}
