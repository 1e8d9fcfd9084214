package com.belronor.android.framework.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseArray;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.map.overlay.MapCameraPosition;
import app.map.overlay.MapOverlay;
import app.map.overlay.MapOverlayHost;
import app.map.overlay.OverlayListener;
import app.map.overlay.OverlayType;
import app.map.overlay.SizeListener;
import app.map.style.OverlayManager;
import app.map.tiles.LayerFrameSource;
import app.weather.overlay.AnimationType;
import app.weather.overlay.LoopingLimits;
import app.weather.overlay.CompositeLayer;
import app.weather.overlay.Layer;
import app.weather.overlay.LayerConfig;
import app.weather.overlay.LayerManager;
import app.weather.overlay.LayerUpdateListener;
import app.weather.overlay.TimeDirection;
import core.SettingsContainer;
import feature.FeatureSetting;

/** Weather layers behind the key check (stores fed as for a full licence); data from stubs/server/content. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherLayersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DefaultSettingsGroup group = new DefaultSettingsGroup(context);
    private final MasterSettings master = new MasterSettings();
    private final MockWebServer server = new MockWebServer();
    private WeatherLayerManager layers;
    private ServiceLocatorImpl locator;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    File file = new File("stubs/server/content" + request.getRequestUrl().encodedPath());
                    return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
                } catch (java.io.IOException e) {
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start();

        SparseArray<SettingsContainer> groups = new SparseArray<>();
        groups.put(1, group);
        locator = new ServiceLocatorImpl(SdkMapConfig.fromKey("no-key"), 1, groups);
        MapDataContext data = new MapDataContext() {
            @Override
            public MasterSettings getOverlayDataSet() {
                return master;
            }

            @Override
            public MasterSettings getLayerConfig() {
                return master;
            }
        };
        FeatureRegistry features = new FeatureRegistry(context, locator, group.getPreferences());
        MapOverlaySettings overlays = new MapOverlaySettings(context, locator, data, group.getPreferences());
        layers = new WeatherLayerManager(context, locator, data, group.getPreferences());
        group.putSettings(FeatureSetting.class, features);
        group.putSettings(OverlayManager.class, overlays);
        group.putSettings(LayerManager.class, layers);

        XmlConfigLoader layerDefinitions = new MapLayersConfiguration();
        layerDefinitions.register(master.createHandler());
        XmlConfigLoader config = new ConfigurationSettings();
        config.register(features.createHandler());
        config.register(overlays.createHandler());
        config.register(layers.createHandler());
        String definitions = new Scanner(MasterSettings.class.getResourceAsStream("maplayers_config.xml"), "UTF-8")
                .useDelimiter("\\A").next().replace("http://localhost:8089/", server.url("/").toString());
        layerDefinitions.parse(new ByteArrayInputStream(definitions.getBytes(StandardCharsets.UTF_8)));
        config.parse(MasterSettings.class.getResourceAsStream("master_map_config.xml"));
        config.parse(MasterSettings.class.getResourceAsStream("full_sdk_map_config.xml"));
        overlays.selectGroup(1);
        layers.initLayers(1);
        layers.initialize();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static int alphaOfFrames(Layer layer, TimeDirection direction, List<Long> times) throws Exception {
        times.addAll(layer.getDataSource().getTilesProvider().loadFrameTimes(direction));
        int previous = -1;
        for (long time : times) {
            Bitmap tile = layer.getDataSource().getTilesProvider().loadTile(time, 0, 0, 0);
            assertNotNull(tile);
            assertTrue(Color.alpha(tile.getPixel(0, 0)) > previous);
            previous = Color.alpha(tile.getPixel(0, 0));
        }
        return times.size();
    }

    @Test
    public void radarLayerLoadsItsFramesInTheConfiguredTimeDirection() throws Exception {
        final List<LayerConfig> updates = new ArrayList<>();
        layers.addListener(new LayerUpdateListener() {
            @Override
            public void onLayerUpdated(LayerConfig layerConfig) {
                updates.add(layerConfig);
            }
        });
        Layer radar = updates.get(0).getLayer();
        assertEquals("Radar", radar.getLayerId());
        assertEquals(TimeDirection.PAST, updates.get(0).getTimeKeyResolver());
        List<Long> past = new ArrayList<>();
        assertEquals(3, alphaOfFrames(radar, TimeDirection.PAST, past));

        layers.setTimeDirection(TimeDirection.FUTURE);
        assertEquals(TimeDirection.FUTURE, updates.get(updates.size() - 1).getTimeKeyResolver());
        List<Long> future = new ArrayList<>();
        assertEquals(2, alphaOfFrames(radar, layers.getTimeDirection(), future));
        assertTrue(future.get(0) > past.get(past.size() - 1));
    }

    @Test
    public void compositeLayerCombinesTheTilesOfItsLayers() throws Exception {
        layers.setPrimaryLayer(layers.getLayerMap().get("RadarOverSatellite"));
        CompositeLayer composite = layers.getLayer().asComposite();
        assertEquals(2, composite.getLayers().size());
        assertEquals("Satellite_Radar", composite.getCacheKey().getKey());

        List<Long> frames = composite.getDataSource().getTilesProvider().loadFrameTimes(TimeDirection.PAST);
        assertEquals("satellite frames", 2, frames.size());
        Bitmap tile = composite.getDataSource().getTilesProvider().loadTile(frames.get(1), 0, 0, 0);
        int pixel = tile.getPixel(0, 0);
        assertTrue(Color.alpha(pixel) > 140 && Color.green(pixel) > Color.red(pixel));
    }

    @Test
    public void loopingRadarOverlayShowsTheFramesInOrder() throws Exception {
        GoogleMap[] map = new GoogleMap[1];
        new MapView(context).getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        List<OverlayListener> viewportListeners = new ArrayList<>();
        List<SizeListener> sizeListeners = new ArrayList<>();
        MapOverlayHost host = (MapOverlayHost) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MapOverlayHost.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    return "getMap".equals(name) ? map[0] : "isAttached".equals(name) ? (Object) true
                            : "addListener".equals(name) ? (Object) viewportListeners.add((OverlayListener) args[0])
                            : "addSizeListener".equals(name) ? sizeListeners.add((SizeListener) args[0]) : null;
                });
        LoopingLimits.frameDelay = 20;
        LoopingLimits.lastFrameDelay = 20;
        LayerFrameSource frames = new LayerFrameSource();
        List<Integer> shown = new java.util.concurrent.CopyOnWriteArrayList<>();
        frames.addRasterLayerListener(frame -> shown.add(frame.getCurrentIndex()));
        layers.addListener(frames);
        MapOverlay radar = OverlayType.RASTER_LAYER_OVERLAY.create(context, frames, null, null, locator);
        radar.attach(host);
        radar.onStart();
        radar.onResume();
        for (long end = System.currentTimeMillis() + 15000; shown.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        layers.setAnimationType(AnimationType.LOOPING);
        MapCameraPosition position = new MapCameraPosition();
        position.set(0, new LatLng(0, 0), 0, 0, 0, 0f, new LatLngBounds(new LatLng(-60, -120), new LatLng(60, 120)));
        for (SizeListener listener : sizeListeners) {
            listener.onSizeChanged(256, 256);
        }
        for (long end = System.currentTimeMillis() + 15000, next = 0; shown.size() < 8 && System.currentTimeMillis() < end; ) {
            if (shown.size() < 2 && System.currentTimeMillis() > next) {
                next = System.currentTimeMillis() + 2500;
                for (OverlayListener listener : viewportListeners) {
                    listener.onViewportChanged(position);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        boolean drawn = !map[0].getShapes(GroundOverlay.class).isEmpty();
        radar.onPause();
        radar.onStop();
        radar.onDestroy();

        assertEquals(3, frames.getFrameTimes().size());
        assertTrue("frames shown: " + shown, shown.size() >= 8);
        for (int i = 2; i < shown.size(); i++) {
            assertEquals("frames shown: " + shown, (shown.get(i - 1) + 1) % 3, (int) shown.get(i));
        }
        assertTrue(drawn);
    }
}
