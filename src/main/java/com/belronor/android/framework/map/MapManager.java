/*
 * Builds and owns the settings components for each map, keyed by container id in a SparseArray,
 * with container 1 as the default group. initialize walks every container. For each one,
 * registerSettings creates the components the group allows, stores them under their interface type
 * and collects their XML handlers. initializeSettings then parses the layer definitions,
 * configuration files and skin files in a fixed order through loaders holding those handlers, and
 * wires the results into the group. onSettingsInitialized tells the components only after every
 * container has been parsed. Lookups go through getSettings, which falls back to group 1 when a
 * group lacks a type.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.xml.sax.SAXException;

import appinfo.AppInfoProvider;
import app.overlay.controller.OverlayController;
import app.util.Logger;
import app.map.core.MapController;
import core.MapSetting;
import app.map.core.ServiceLocator;
import core.SettingsContainer;
import feature.FeatureSetting;
import app.mapapi.XmlElementHandler;
import maptype.MapTypeProvider;
import mapsource.MapSourceSettings;
import app.map.style.OverlayManager;
import types.TypeSettings;
import app.units.UnitSetting;
import app.weather.overlay.LayerManager;

public class MapManager implements SharedPreferences.OnSharedPreferenceChangeListener, MapDataContext, MapController {

    /**
     * Shared across all containers; its handler sits in globalListeners and is fed by
     * layerSettings.
     */
    private final MasterSettings masterSettings;
    /**
     * This field and configSettings are null until initialize creates fresh loaders for each
     * container, so parseSkinSettings and parseAppConfiguration only work during initialize.
     */
    private XmlConfigLoader skinSettings;
    private XmlConfigLoader configSettings;
    /**
     * A single loader for map layer definitions. Global handlers are registered on it once, but it
     * parses the layers stream again for every container.
     */
    private final XmlConfigLoader layerSettings;

    /* settings per map */

    protected final SparseArray<SettingsContainer> settingsPerMap;
    /**
     * Caches one ServiceLocator per id, each created lazily by getProvider.
     */
    protected final SparseArray<ServiceLocator> providersById;

    /* listeners groups */

    protected final Set<XmlElementHandler> primaryListeners;
    /**
     * Handlers for the skin loader. Only MapTypeSettings contributes here; every other component
     * goes to primaryListeners for the configuration loader.
     */
    protected final Set<XmlElementHandler> secondaryListeners;
    /**
     * Handlers for the layer definitions loader, filled by createMasterSettings.
     */
    protected final Set<XmlElementHandler> globalListeners;

    /* client side */

    protected final Context context;
    protected final String logTag;

    /**
     * Set by initialize. A provider created by getProvider captures whatever value this holds at
     * that moment, so providers built before initialize keep null.
     */
    private SdkMapConfig mapConfig;

    /**
     * globalListeners must be assigned before createMasterSettings runs, because that method adds
     * the master handler to it.
     */
    MapManager(final Context context) {
        this.logTag = MapManager.class.getSimpleName();
        this.primaryListeners = new HashSet<XmlElementHandler>();
        this.secondaryListeners = new HashSet<XmlElementHandler>();
        this.globalListeners = new HashSet<XmlElementHandler>();
        this.settingsPerMap = new SparseArray<SettingsContainer>();
        this.providersById = new SparseArray<ServiceLocator>();
        this.context = context;
        this.masterSettings = createMasterSettings();
        this.layerSettings = new MapLayersConfiguration();
        /* 1 is the id of the default settings group */
        this.mapIdStack.push(1);

        // Container 1 is the fallback group that getSettings uses when another group lacks a type.
        // The push above works because the mapIdStack initializer runs before the constructor
        // body, even though it is declared later.
        this.settingsPerMap.put(1, new DefaultSettingsGroup(context));
    }

    /**
     * The top of the stack selects the container that getComponent reads; it holds 1 from
     * construction.
     */
    private final Stack<Integer> mapIdStack = new Stack<>();

    /**
     * Runs once per container inside initialize, after registerSettings has attached the handlers.
     * Streams are parsed in this order: layer definitions, master config, app config named by the
     * SdkMapConfig, custom config, master skin, default skin, custom skin. Handlers therefore see
     * later files after earlier ones. A stream that is null or fails to parse is logged and
     * skipped, and parsing continues.
     */
    private void initializeSettings(final SdkMapConfig config, int mapId) {

        Logger.debug(this.logTag, "initializeSettings :: providing settings with preferences storage");

        /* apply map layers definitions settings */

        Logger.debug(this.logTag, "initializeSettings :: start reading map layers definitions settings");

        updateMapLayersDefinitions(openMapLayersStream());

        /* apply app configuration settings */

        /* 1. read master configuration */

        Logger.debug(this.logTag, "initializeSettings :: start reading master settings");

        updateAppConfigurationSettings(openMasterConfigStream());

        Logger.debug(this.logTag, "initializeSettings :: start reading app settings");

        updateAppConfigurationSettings(openAppConfigStream(config));

        /* 2. read custom configuration */

        Logger.debug(this.logTag, "initializeSettings :: start reading custom settings");

        updateAppConfigurationSettings(openCustomSettingsStream());

        /* apply app skin settings */

        /* 3. read master skin: provide master skin defaults */

        Logger.debug(this.logTag, "initializeSettings :: start reading master skin settings");

        updateMapSkinSettings(openMasterSkinStream());

        /* 4. read default skin */

        Logger.debug(this.logTag, "initializeSettings :: start reading app skin");

        updateMapSkinSettings(openDefaultSkinStream());

        /* 5. read custom skin */

        Logger.debug(this.logTag, "initializeSettings :: start reading custom skin");

        updateMapSkinSettings(openCustomSkinStream());

        // The casts assume the concrete classes created in registerSettings. Each lookup may
        // resolve to container 1's component if this group did not allow that type.
        final SettingsGroup settingsGroup = (SettingsGroup)this.settingsPerMap.get(mapId);

        final MapOverlaySettings overlayManager
                = (MapOverlaySettings) getSettings(OverlayManager.class, mapId);
        settingsGroup.setWeatherLayerProvider(overlayManager);

        final MapSourceSettingsStore mapSource = (MapSourceSettingsStore) getSettings(MapSourceSettings.class, mapId);
        // Called only after every configuration and skin file for this container has been parsed.
        mapSource.ensureTessera();

        final WeatherLayerManager layerSettings = (WeatherLayerManager) getSettings(LayerManager.class, mapId);
        settingsGroup.setWeatherLayerManager(layerSettings);

        final MapTypeSettings mapTypeSettings = (MapTypeSettings) getSettings(MapTypeProvider.class, mapId);
        settingsGroup.setMapTypeSettings(mapTypeSettings);
    }

    private void parseMapLayersStream(final InputStream inputStream) throws IOException, SAXException {
        this.layerSettings.parse(inputStream);
    }

    /**
     * A null stream is skipped without a warning, unlike the layer and skin variants. Exceptions
     * of any type are logged and swallowed, so later files still load.
     */
    private void updateAppConfigurationSettings(final InputStream inputStream) {
        if (null != inputStream) {
            try {
                parseAppConfiguration(inputStream);
            } catch (Exception ex) {
                Logger.error(this.logTag, "updateAppConfigurationSettingsFromXmlResource :: failed to read sertting", ex);
            }
        }
    }

    private void updateMapLayersDefinitions(final InputStream inputStream) {

        if (null != inputStream) {
            try {
                parseMapLayersStream(inputStream);
            } catch (Exception ex) {
                Logger.error(this.logTag,
                         "updateMapLayersDefinitionsFromXmlResource :: failed to parse input stream; mapLayersConfigInputStream = "
                                 + inputStream, ex);
            }
        } else {
            Logger.warn(this.logTag, "updateMapLayersDefinitionsFromXmlResource :: input stream is not available");
        }
    }

    private void updateMapSkinSettings(final InputStream inputStream) {
        if (null != inputStream) {
            try {
                parseSkinSettings(inputStream);
            } catch (Exception ex) {
                Logger.error(this.logTag, "updateMapSkinSettings :: failed to parse skin configuration", ex);
            }
        } else {
            Logger.warn(this.logTag, "updateMapSkinSettings :: failed to get input stream to parse skin settings");
        }
    }

    /**
     * Registers every handler in the set with the loader; the set itself is left as it is.
     */
    private void applyAll(final Set<XmlElementHandler> listener, final XmlConfigLoader settings) {
        for (final XmlElementHandler listener1 : listener) {
            settings.register(listener1);
        }
    }

    /**
     * Each component supplies its own handler, and the HashSet keeps one entry per equal handler.
     */
    protected void collectListener(final Set<XmlElementHandler> listener,
            final HandlerFactory listenerSupplier) {
        listener.add(listenerSupplier.createHandler());
    }

    /**
     * Runs after every container has been parsed, so components can rely on all files having been
     * applied. Every MapSetting in each group is cast to BaseLayerManager, so a component of any
     * other class throws ClassCastException here.
     */
    protected void onSettingsInitialized() {

        Logger.debug(this.logTag, "onSettingsInitialized");

        /* notify every settings instance only after all settings were applied */

        for (int i = 0; i < this.settingsPerMap.size(); i++) {
            final SettingsGroup settings = (SettingsGroup)this.settingsPerMap.get(this.settingsPerMap.keyAt(i));
            for (final MapSetting mapSetting : settings.getAllSettings()) {
                ((BaseLayerManager)mapSetting).onSettingsApplied();
            }
        }
    }

    protected void parseAppConfiguration(final InputStream inputStream)
            throws IOException, SAXException {
        this.configSettings.parse(inputStream);
    }

    protected void parseSkinSettings(final InputStream inputStream)
            throws IOException, SAXException {
        this.skinSettings.parse(inputStream);
    }

    /**
     * Each bind method stores the component under its interface type, which is the key that
     * getSettings and getComponent look up.
     */
    protected void bindFeatureModule(final MapSetting featureSettings,
            final SettingsContainer containerId) {
        registerComponent(containerId, FeatureSetting.class, featureSettings);
    }

    protected void bindOverlayModule(final MapSetting overlayManager,
            final SettingsContainer containerId) {
        registerComponent(containerId, OverlayManager.class, overlayManager);
    }

    protected void bindMarkerModule(final MapSetting marker,
            final SettingsContainer containerId) {
        registerComponent(containerId, OverlayController.class, marker);
    }

    protected void bindNavigationModule(final MapSetting unit,
            final SettingsContainer containerId) {
        registerComponent(containerId, UnitSetting.class, unit);
    }

    protected void bindDisplayModule(final MapSetting display,
            final SettingsContainer containerId) {
        registerComponent(containerId, MapSourceSettings.class, display);
    }

    protected void bindRadarModule(final MapSetting radarSettings,
            final SettingsContainer containerId) {
        registerComponent(containerId, LayerManager.class, radarSettings);
    }

    protected void bindTypeModule(final MapSetting typeSettings,
            final SettingsContainer containerId) {
        registerComponent(containerId, TypeSettings.class, typeSettings);
    }

    protected void bindMapTypeModule(final MapSetting mapTypeSettings,
            final SettingsContainer containerId) {
        registerComponent(containerId, MapTypeProvider.class, mapTypeSettings);
    }

    protected void bindAppInfoModule(final MapSetting appSettings,
            final SettingsContainer containerId) {
        registerComponent(containerId, AppInfoProvider.class, appSettings);
    }

    protected boolean isTypeAllowed(final List<Class<? extends MapSetting>> types,
                                    final Class<? extends MapSetting> type) {
        // A null list allows every type; otherwise only listed types are created. For example, a
        // list holding only FeatureSetting.class makes registerSettings build just a
        // FeatureRegistry.
        return null == types || types.contains(type);
    }

    @Override
    public <T extends MapSetting> T getComponent(final Class<T> settingsClass) {
        // Reads from the container on top of mapIdStack, falling back to container 1 for missing
        // types.
        return getSettings(settingsClass, this.mapIdStack.peek());
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
            final String key) {
    }

    @Override
    public void initialize(final SdkMapConfig config) {
        // Expected to run before components are used. Each container gets fresh listener sets and
        // loaders, so the handlers of one container never receive another container's files.
        this.mapConfig = config;

        final SparseArray<SettingsContainer> settingsByIds = getSettingsMap();

        // Global handlers go onto the shared layer loader once, before any container is processed.
        applyAll(this.globalListeners, this.layerSettings);

        for (int i = 0; i < settingsByIds.size(); i++) {

            // Clearing before registerSettings keeps the previous container's handlers out of the
            // new loaders.
            this.primaryListeners.clear();
            this.secondaryListeners.clear();

            this.configSettings = new ConfigurationSettings();
            this.skinSettings = new SkinningXmlLoader();

            final int containerId = settingsByIds.keyAt(i);
            final SettingsGroup settings = (SettingsGroup)settingsByIds.get(containerId);

            registerSettings(settings);

            /* apply all listeners at once */
            applyAll(this.primaryListeners, this.configSettings);
            applyAll(this.secondaryListeners, this.skinSettings);

            initializeSettings(this.mapConfig, containerId);
        }

        // Notification waits until every container has been parsed.
        onSettingsInitialized();
    }

    @Override
    public ServiceLocator getProvider(final int id) {
        // Lazy cache: the first call for an id builds a ServiceLocatorImpl over the shared
        // settingsPerMap, and later calls return that same instance.
        ServiceLocator result = this.providersById.get(id);
        if (null == result) {
            result = new ServiceLocatorImpl(this.mapConfig, id, this.settingsPerMap);
            this.providersById.put(id, result);
        }
        return result;
    }

    @Override
    public MasterSettings getOverlayDataSet() {
        // This method and getLayerConfig return the same MasterSettings instance.
        return this.masterSettings;
    }

    @Override
    public MasterSettings getLayerConfig() {
        return this.masterSettings;
    }

    /* filling sparse array with configurations */

    protected void registerComponent(final SettingsContainer containerId, final Class<? extends MapSetting> type,
                                     final MapSetting settings) {
        ((SettingsGroup)containerId).putSettings(type, settings);
    }

    protected FeatureRegistry createPreferenceSettings(final SharedPreferences prefs,
            final ServiceLocator provider) {
        return new FeatureRegistry(this.context, provider, prefs);
    }

    protected MapOverlaySettings createOverlaySettings(final SharedPreferences prefs,
            final ServiceLocator provider) {
        return new MapOverlaySettings(this.context, provider, this, prefs);
    }

    protected LocationRingsSettings createTileSettings(final SharedPreferences prefs,
            final ServiceLocator provider) {
        return new LocationRingsSettings(this.context, provider, prefs);
    }

    /**
     * Besides creating the master settings, this adds its handler to globalListeners. An override
     * that skips that step leaves layerSettings without the master handler.
     */
    protected MasterSettings createMasterSettings() {
        final MasterSettings master = new MasterSettings();
        this.globalListeners.add(master.createHandler());
        return master;
    }

    protected UnitsSettingsStore createNavigationSettings(final SharedPreferences prefs,
            final ServiceLocator provider) {
        return new UnitsSettingsStore(this.context, provider, prefs);
    }

    protected MapSourceSettingsStore createDisplaySettings(final SharedPreferences prefs,
            final ServiceLocator provider) {
        return new MapSourceSettingsStore(this.context, provider, prefs);
    }

    protected WeatherLayerManager createRadarSettings(final SharedPreferences prefs,
            final ServiceLocator provider) {
        return new WeatherLayerManager(this.context, provider, this, prefs);
    }

    protected TypeSettingsStore createTypeSettings(final SharedPreferences prefs,
                                                   final ServiceLocator provider) {
        return new TypeSettingsStore(this.context, provider, prefs);
    }

    /**
     * Creates at most one component per allowed type, each with the group's preferences and the
     * ServiceLocator for the group's id, then binds it and collects its handler. MapTypeSettings
     * is the only component routed to secondaryListeners, so it receives the skin files; the rest
     * receive the configuration files.
     */
    protected void registerSettings(final SettingsContainer settingsContainer) {
        final SettingsGroup container = (SettingsGroup)settingsContainer;
        final List<Class<? extends MapSetting>> allowedComponents = container.getAllowedSettings();
        if (isTypeAllowed(allowedComponents, FeatureSetting.class)) {
            final FeatureRegistry featureSettings =
                    createPreferenceSettings(container.getPreferences(), getProvider(container.getId()));
            bindFeatureModule(featureSettings, settingsContainer);
            collectListener(this.primaryListeners, featureSettings);
        }

        if (isTypeAllowed(allowedComponents, MapTypeProvider.class)) {
            final MapTypeSettings mapTypeSettings =
                    createMapTypeSettings(container.getPreferences(), getProvider(container.getId()));
            bindMapTypeModule(mapTypeSettings, settingsContainer);
            collectListener(this.secondaryListeners, mapTypeSettings);
        }

        if (isTypeAllowed(allowedComponents, OverlayManager.class)) {
            final MapOverlaySettings overlay =
                    createOverlaySettings(container.getPreferences(), getProvider(container.getId()));
            bindOverlayModule(overlay, settingsContainer);
            collectListener(this.primaryListeners, overlay);
        }

        if (isTypeAllowed(allowedComponents, LayerManager.class)) {
            final WeatherLayerManager radar =
                    createRadarSettings(container.getPreferences(), getProvider(container.getId()));
            bindRadarModule(radar, settingsContainer);
            collectListener(this.primaryListeners, radar);
        }

        if (isTypeAllowed(allowedComponents, OverlayController.class)) {
            final LocationRingsSettings marker =
                    createTileSettings(container.getPreferences(), getProvider(container.getId()));
            bindMarkerModule(marker, settingsContainer);
            collectListener(this.primaryListeners, marker);
        }

        if (isTypeAllowed(allowedComponents, MapSourceSettings.class)) {
            final MapSourceSettingsStore display =
                    createDisplaySettings(container.getPreferences(), getProvider(container.getId()));
            bindDisplayModule(display, settingsContainer);
            collectListener(this.primaryListeners, display);
        }

        if (isTypeAllowed(allowedComponents, TypeSettings.class)) {
            final TypeSettingsStore typeSettings =
                    createTypeSettings(container.getPreferences(), getProvider(container.getId()));
            bindTypeModule(typeSettings, settingsContainer);
            collectListener(this.primaryListeners, typeSettings);
        }

        if (isTypeAllowed(allowedComponents, AppInfoProvider.class)) {
            final AppInfoSettings appSettings =
                    createAppInfoSettings(container.getPreferences(), getProvider(container.getId()));
            bindAppInfoModule(appSettings, settingsContainer);
            collectListener(this.primaryListeners, appSettings);
        }

        if (isTypeAllowed(allowedComponents, UnitSetting.class)) {
            final UnitsSettingsStore unitSettings =
                    createNavigationSettings(container.getPreferences(), getProvider(container.getId()));
            bindNavigationModule(unitSettings, settingsContainer);
            collectListener(this.primaryListeners, unitSettings);
        }
    }

    protected MapTypeSettings createMapTypeSettings(final SharedPreferences prefs,
            final ServiceLocator provider) {
        return new MapTypeSettings(this.context, provider, prefs);
    }

    protected AppInfoSettings createAppInfoSettings(final SharedPreferences prefs,
            final ServiceLocator provider) {
        return new AppInfoSettings(this.context, provider, prefs);
    }

    protected InputStream openAppConfigStream(final SdkMapConfig config) {
        // Resource names resolve relative to this class's package. A missing resource gives null,
        // which the update methods log and skip.
        return MapManager.class.getResourceAsStream(config.getConfigFileName());
    }

    protected InputStream openDefaultSkinStream() {
        // MapTypeSettings is in the same package, so the relative name resolves exactly as it
        // would from MapManager.
        return MapTypeSettings.class.getResourceAsStream("map_skin.xml");
    }

    protected InputStream openCustomSettingsStream() {
        // Returns null by default; subclasses can override this method and openCustomSkinStream to
        // supply an extra configuration or skin layer.
        return null;
    }

    protected InputStream openCustomSkinStream() {
        return null;
    }

    protected InputStream openMapLayersStream() {
        return MapManager.class.getResourceAsStream("maplayers_config.xml");
    }

    protected InputStream openMasterConfigStream() {
        return MapManager.class.getResourceAsStream("master_map_config.xml");
    }

    protected InputStream openMasterSkinStream() {
        return MapTypeSettings.class.getResourceAsStream("master_skin.xml");
    }

    /**
     * containerId must be present in settingsPerMap, or the cast dereferences null. Example: if
     * container 2 allows only FeatureSetting, getSettings(MapTypeProvider.class, 2) returns
     * container 1's MapTypeSettings.
     */
    public <T extends MapSetting, K extends SettingsContainer> T getSettings(
                                                                   final Class<T> classOfT,
                                                                   int containerId) {

        /* fall back to the default settings group */
        if (!((SettingsGroup)this.settingsPerMap.get(containerId)).containsSettings(classOfT)) {
            containerId = 1;
        }

        return ((SettingsGroup)this.settingsPerMap.get(containerId)).getSettings(classOfT);
    }

    protected SparseArray<SettingsContainer> getSettingsMap() {
        return this.settingsPerMap;
    }
}
