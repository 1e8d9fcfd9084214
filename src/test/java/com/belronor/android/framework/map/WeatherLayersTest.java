/*
 * Builds the weather layer stores over one settings group and serves their tiles and frame lists
 * from a MockWebServer. The server maps each request path to a file under stubs/server/content and
 * answers 404 when no such file can be read. The layer definitions are rewritten to point at that
 * server before parsing. Then the master and full SDK configs are parsed, overlay group 1 is
 * selected and the layers are initialised. The tests read frame times and tiles straight from a
 * layer's tiles provider: radar frames in the past and future directions, and a composite of
 * satellite and radar.
 */
package com.belronor.android.framework.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseArray;

import java.io.ByteArrayInputStream;
import java.io.File;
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

import app.map.style.OverlayManager;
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
        // Each request's encoded path is appended to the stubs root, so /maps/tiles/... is read
        // from stubs/server/content/maps/tiles/...; any read error, including a missing file,
        // gives 404.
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
        // The locator gets the configuration SdkMapConfig picks for an unrecognised key, while the
        // stores below are fed the full SDK file directly.
        locator = new ServiceLocatorImpl(SdkMapConfig.fromKey("no-key"), 1, groups);
        // Both getters return the same MasterSettings, so overlays and layers share the
        // definitions parsed into master.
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
        // The \\A delimiter matches only at the start of input, so next returns the whole file;
        // the fixed local host prefix is then swapped for the mock server's base URL so tile and
        // frame requests reach the dispatcher.
        String definitions = new Scanner(MasterSettings.class.getResourceAsStream("maplayers_config.xml"), "UTF-8")
                .useDelimiter("\\A").next().replace("http://localhost:8089/", server.url("/").toString());
        layerDefinitions.parse(new ByteArrayInputStream(definitions.getBytes(StandardCharsets.UTF_8)));
        config.parse(MasterSettings.class.getResourceAsStream("master_map_config.xml"));
        config.parse(MasterSettings.class.getResourceAsStream("full_sdk_map_config.xml"));
        // Group 1 is selected and the layers initialised only after every file is parsed, so they
        // start from the final configuration.
        overlays.selectGroup(1);
        layers.initLayers(1);
        layers.initialize();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Appends the provider's frame times for the direction to times and loads tile 0/0/0 for each;
     * the stub tiles must grow more opaque frame by frame, so each first pixel's alpha has to
     * exceed the previous one, starting above -1. Returns the frame count.
     */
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
        // The test expects addListener to report the current layer at once, so updates already
        // holds the Radar config when it is read below.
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
        // The stubs serve three past radar frames.
        assertEquals(3, alphaOfFrames(radar, TimeDirection.PAST, past));

        // Changing the direction notifies the listener again with FUTURE; the provider then serves
        // two future frames, all later than the last past frame.
        layers.setTimeDirection(TimeDirection.FUTURE);
        assertEquals(TimeDirection.FUTURE, updates.get(updates.size() - 1).getTimeKeyResolver());
        List<Long> future = new ArrayList<>();
        assertEquals(2, alphaOfFrames(radar, layers.getTimeDirection(), future));
        assertTrue(future.get(0) > past.get(past.size() - 1));
    }

    @Test
    public void compositeLayerCombinesTheTilesOfItsLayers() throws Exception {
        // RadarOverSatellite is a composite of two layers, and its cache key joins their ids as
        // Satellite_Radar.
        layers.setPrimaryLayer(layers.getLayerMap().get("RadarOverSatellite"));
        CompositeLayer composite = layers.getLayer().asComposite();
        assertEquals(2, composite.getLayers().size());
        assertEquals("Satellite_Radar", composite.getCacheKey().getKey());

        List<Long> frames = composite.getDataSource().getTilesProvider().loadFrameTimes(TimeDirection.PAST);
        // The composite's two frame times match the satellite frame count its message names.
        assertEquals("satellite frames", 2, frames.size());
        Bitmap tile = composite.getDataSource().getTilesProvider().loadTile(frames.get(1), 0, 0, 0);
        int pixel = tile.getPixel(0, 0);
        // The merged first pixel must have alpha above 140 and more green than red.
        assertTrue(Color.alpha(pixel) > 140 && Color.green(pixel) > Color.red(pixel));
    }
}
