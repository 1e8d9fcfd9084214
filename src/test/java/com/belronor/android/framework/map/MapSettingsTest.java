package com.belronor.android.framework.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.SparseArray;

import com.belronor.android.framework.map.overlay.dataprovider.DataProviderType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

import app.res.StringRes;
import app.units.DistanceUnit;
import app.units.UnitSetting;
import app.units.UnitSettingsListener;
import core.SettingsContainer;
import feature.FeatureSetting;
import mapsource.MapSourceSettings;
import maptype.MapTypeProvider;
import units.HeightUnit;
import units.PressureUnit;
import units.TemperatureUnit;
import units.WindUnit;

/**
 * The map settings behind the key check: the stores are built and fed the configuration files in MapManager's
 * order, with the SDK configuration that SdkMapConfig selects (no key passes the check).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DefaultSettingsGroup group = new DefaultSettingsGroup(context);
    private final MasterSettings master = new MasterSettings();
    private FeatureRegistry features;
    private UnitsSettingsStore units;
    private MapSourceSettingsStore mapSource;
    private MapTypeSettings mapType;

    private void load(String sdkConfigFile) throws Exception {
        SparseArray<SettingsContainer> groups = new SparseArray<>();
        groups.put(1, group);
        ServiceLocatorImpl locator = new ServiceLocatorImpl(null, 1, groups);
        features = new FeatureRegistry(context, locator, group.getPreferences());
        units = new UnitsSettingsStore(context, locator, group.getPreferences());
        mapSource = new MapSourceSettingsStore(context, locator, group.getPreferences());
        mapType = new MapTypeSettings(context, locator, group.getPreferences());
        group.putSettings(FeatureSetting.class, features);
        group.putSettings(UnitSetting.class, units);
        group.putSettings(MapSourceSettings.class, mapSource);
        group.putSettings(MapTypeProvider.class, mapType);

        XmlConfigLoader layers = new MapLayersConfiguration();
        layers.register(master.createHandler());
        XmlConfigLoader config = new ConfigurationSettings();
        config.register(features.createHandler());
        config.register(units.createHandler());
        config.register(mapSource.createHandler());
        XmlConfigLoader skin = new SkinningXmlLoader();
        skin.register(mapType.createHandler());

        parse(layers, "maplayers_config.xml");
        parse(config, "master_map_config.xml");
        parse(config, sdkConfigFile);
        parse(skin, "master_skin.xml");
        parse(skin, "map_skin.xml");
        for (core.MapSetting setting : group.getAllSettings()) {
            ((BaseLayerManager) setting).onSettingsApplied();
        }
        mapType.selectDefaultMapType(1, 1);
    }

    private static void parse(XmlConfigLoader loader, String name) throws Exception {
        try (InputStream in = MasterSettings.class.getResourceAsStream(name)) {
            assertNotNull(name, in);
            loader.parse(in);
        }
    }

    @Test
    public void unknownKeySelectsUndefinedConfigurationWithEverythingOff() throws Exception {
        SdkMapConfig config = SdkMapConfig.fromKey("0123456789abcdef0123456789abcdef");
        assertEquals("undefined_sdk_map_config.xml", config.getConfigFileName());
        assertFalse(config.isMapsEnabled());
        assertFalse(config.isWeatherEnabled());
        assertFalse(config.isTrafficEnabled());
        assertEquals("undefined_sdk_map_config.xml", SdkMapConfig.fromKey(null).getConfigFileName());

        load(config.getConfigFileName());
        // master enables LocationRings; the undefined configuration's empty <Features> replaces that
        assertFalse(features.isFeatureEnabled("LocationRings"));
        assertNull(mapSource.getAvailableTessera());
        assertNull(mapSource.getInrixConfig());
    }

    @Test
    public void fullConfigurationListsLayersOverlaysFeaturesUnitsAndMapType() throws Exception {
        load("full_sdk_map_config.xml");

        assertEquals(new HashSet<>(Arrays.asList("Radar", "Satellite", "LocalRadar", "Terrain")),
                master.getDataSources().keySet());
        assertEquals(DataProviderType.TILES, master.getDataSources().get("Radar").getTilesProvider().getType());
        assertEquals("http://localhost:8089/maps/tiles/radar/{time}/{z}/{x}/{y}.png",
                master.getDataSources().get("Radar").getParameters().get("url"));
        assertEquals(new HashSet<>(Arrays.asList("StormCells", "StormCellsSevere", "TrafficIncidents", "WeatherFronts")),
                master.getProviders().keySet());
        assertEquals("Storm Cells", master.getProviders().get("StormCells").getLocalizedName());
        assertEquals(DataProviderType.TRAFFIC,
                master.getProviders().get("TrafficIncidents").getDataProvider().getType());

        assertTrue(features.isFeatureEnabled("PastFutureLooping"));
        assertFalse(features.isFeatureEnabled("Unlisted"));
        assertEquals("http://localhost:8089/tessera", mapSource.getAvailableTessera().getDomain());
        assertEquals("local", mapSource.getInrixConfig().getMobileToken(0));
        assertEquals("http://localhost:8089/tiles/en-us/", mapSource.getLayerTilesUrl());

        // the SDK file has no <Units>: the master's ENGLISH system stays
        assertEquals(TemperatureUnit.F, units.getTemperatureUnit());
        assertEquals(WindUnit.MPH, units.getWindUnit());
        assertEquals(DistanceUnit.MILES, units.getDistanceUnit());
        assertEquals(HeightUnit.FEET, units.getHeightUnit());
        assertEquals(PressureUnit.INCHES, units.getPressureUnit());

        // map_skin.xml overrides the master skin's hybrid
        assertEquals(MapType.TERRAIN, mapType.loadMapType());
    }

    @Test
    public void preferenceChangeIsReadBackAndListenersAreTold() throws Exception {
        load("full_sdk_map_config.xml");

        group.getPreferences().edit().putString(context.getString(StringRes.prefTemperatureUnit), "C").apply();
        assertEquals(TemperatureUnit.C, units.getTemperatureUnit());
        final List<Object> told = new ArrayList<>();
        units.addListener(new UnitSettingsListener() {
            @Override public void onDistanceUnitChanged(DistanceUnit unit) { told.add(unit); }
            @Override public void onHeightUnitChanged(HeightUnit unit) { }
            @Override public void onPressureUnitChanged(PressureUnit unit) { }
            @Override public void onWindUnitChanged(WindUnit unit) { }
            @Override public void onTemperatureUnitChanged(TemperatureUnit unit) { told.add(unit); }
        });
        assertEquals(Arrays.<Object>asList(DistanceUnit.MILES, TemperatureUnit.C), told);

        told.clear();
        mapType.addListener(told::add);
        mapType.setMapType(MapType.SATELLITE);
        assertEquals(Arrays.<Object>asList(MapType.TERRAIN, MapType.SATELLITE), told);
        assertEquals(MapType.SATELLITE, mapType.loadMapType());
        mapType.setMapType(null);
        assertEquals(MapType.TERRAIN, mapType.loadMapType());
    }

    @Test
    public void deviceIdExpiresAfterAnHour() throws Exception {
        load("full_sdk_map_config.xml");
        mapSource.setDeviceId("device-1");
        mapSource.setDeviceId("device-2");
        assertEquals("device-1", mapSource.getDeviceId());
        assertTrue(mapSource.refreshDeviceIdIfExpired());
        assertEquals("", mapSource.getDeviceId());
        assertFalse(mapSource.refreshDeviceIdIfExpired());
    }

    @Test
    public void mapTypeParsesWhateverTheDeviceLocale() {
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("tr", "TR"));
            assertEquals(MapType.HYBRID, MapType.parse("hybrid"));
            assertEquals(MapType.NORMAL, MapType.parse("unknown"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void appIdIsGeneratedOnceAndKept() {
        AppInfoSettings appInfo = new AppInfoSettings(context, null, group.getPreferences());
        String appId = appInfo.getAppId();
        assertTrue(appId, appId.matches("[0-9a-f]{40}"));
        assertEquals(appId, new AppInfoSettings(context, null, group.getPreferences()).getAppId());
        assertTrue(appInfo.getAppVersion().startsWith(context.getPackageName()));
    }

    @Test
    public void legacyLayerIdIsMappedToCurrentId() {
        assertEquals("Radar", LayerNameAliases.resolveName("RadarConus"));
        assertEquals("RadarOverSatellite", LayerNameAliases.resolveName("MLRadarAndSatellite"));
        assertEquals("Radar", LayerNameAliases.resolveName("Radar"));
    }
}
