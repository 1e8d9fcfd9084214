/*
 * Holds the app's configuration as one process-wide object: a parent config, one config per
 * region, and the selected and default regions. initialize runs one chain of steps on the io
 * scheduler and reports to an InitializationListener. When the "server_app_config" preference is
 * set and useLocal is false, the chain downloads the parent config with an ETag, then the region
 * configs, then merges extended site settings and the ABR flag. Otherwise it reads the same data
 * from a saved download or from bundled assets. A failed server run falls back to the local run
 * through fallbackToLocalConfig. finishInitialization then picks the selected region and makes it
 * the default.
 */
package app.config;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import disposable.Subscription;

import com.sydania.news.App;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.ExtendedConfig;
import com.sydania.news.model.config.FtueCustomization;
import com.sydania.news.model.config.PushBehavior;
import com.sydania.news.model.config.Region;
import com.sydania.news.model.config.Section;
import com.sydania.news.network.endpoint.FranklyApiInterface;
import com.google.gson.Gson;

import app.res.R;
import app.util.AppUtils;
import app.util.Prefs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import tuple.Triple;

import okhttp3.ResponseBody;

import retrofit2.Response;

import push.PushSegmentationRegistry;
import app.push.SevereWeatherPush;

import reactive.RxChain;

import scheduler.Schedulers;

import app.network.ApiClient;

import app.io.IoUtils;

import app.siteconfig.SiteConfigLoader;

public final class AppConfigManager {
    /**
     * Created eagerly when the class loads, so initializeStartTime below also starts counting at
     * class load unless setInitializeStartTime resets it.
     */
    private static final AppConfigManager instance = new AppConfigManager();
    private AppConfig parentAppConfig;
    private Region selectedRegion;
    private Region defaultRegion;
    /**
     * Keyed by Region, so lookups depend on Region equality. loadRegionConfigs replaces the whole
     * map, while loadParentAppConfig adds to the existing one.
     */
    private HashMap<Region, AppConfig> regionAppConfigs = new HashMap<>();
    private boolean initialized = false;
    private boolean shouldForceFTUE = false;
    private long initializeStartTime = System.currentTimeMillis();
    private long initializeTime;
    /**
     * Kept after the chain ends, because fallbackToLocalConfig passes the same listener into a new
     * local run.
     */
    private InitializationListener listener;

    private Subscription subscription;

    public interface InitializationListener {
        void onInitialized(boolean needUpdate);

        void onInitializationFailed(String message);
    }

    private AppConfigManager() {
    }

    public static AppConfigManager getInstance() {
        return instance;
    }

    public void initialize(InitializationListener listener) {
        initialize(false, listener);
    }

    @SuppressLint("CheckResult")
    public void initialize(boolean useLocal, InitializationListener listener) {
        this.listener = listener;
        final boolean serverEnabled = Prefs.getPref("server_app_config", false);
        Log.i("AppConfigManager", "Using preference, Server app config is enabled? " + serverEnabled);

        if (!useLocal && serverEnabled) {
            Log.i("AppConfigManager", "Read app config from downloaded json file");
            final String appId = App.getContext().getString(R.string.frn_ams_app_id);

            // Each then-step receives the fetched triple but acts on the shared fields. Their
            // order matters: region configs and the extended merge both read parentAppConfig,
            // which applyServerAppConfig sets first.
            subscription = RxChain
                    .fromCallable(() -> fetchServerAppConfig(appId))
                    .then(this::applyServerAppConfig)
                    .then(this::refreshRegionConfigsRx)
                    .then(this::applySecondaryConfigRx)
                    .then(this::updateAbrStreamingRx)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(this::onServerConfigLoaded, this::onServerConfigError);
        } else {
            Log.i("AppConfigManager", "Read app config from local(default)/existed server backup json file");
            subscription = RxChain
                    .fromCallable(this::loadLocalConfigPair)
                    .then(this::onLocalRegionsRefresh)
                    .then(this::onLocalSecondaryApplied)
                    .then(this::onAbrPairLoaded)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(this::onFinalPairLoaded, this::onLocalConfigError);
        }
    }

    private Triple<Boolean, Boolean, AppConfig> fetchServerAppConfig(String appId) throws Exception {
        return downloadServerAppConfig(appId);
    }

    /**
     * Replaces the parent only when a new body was downloaded and parsed. On a 304 or an empty
     * body, the parent stays as it was, which may still be null on a cold start.
     */
    private void applyServerAppConfig(Triple<Boolean, Boolean, AppConfig> fetchedPair) {
        final boolean needUpdate = fetchedPair.second();
        final AppConfig serverConfig = fetchedPair.third();
        if (needUpdate && serverConfig != null) {
            parentAppConfig = serverConfig;
            parentAppConfig.postInitialize();
        }
    }

    /**
     * Reads parentAppConfig.regions, so if no parent has been set yet the step throws and the
     * chain ends in onServerConfigError, which falls back to local.
     */
    private void refreshRegionConfigsRx(Triple<Boolean, Boolean, AppConfig> pair) {
        loadRegionConfigs();
    }

    private void applySecondaryConfigRx(Triple<Boolean, Boolean, AppConfig> pair) {
        applySecondaryAppConfig();
    }

    private void updateAbrStreamingRx(Triple<Boolean, Boolean, AppConfig> pair) {
        updateAbrStreaming();
    }

    /**
     * A triple with first false means the body arrived but could not be read or parsed. Then
     * nothing is finished, and the local path takes over.
     */
    private void onServerConfigLoaded(Triple<Boolean, Boolean, AppConfig> fetchedPair) {
        final boolean applied = fetchedPair.first();
        final boolean needUpdate = fetchedPair.second();
        if (applied) {
            finishInitialization(true);
            listener.onInitialized(needUpdate);
        } else {
            fallbackToLocalConfig();
        }
    }

    private void onServerConfigError(Throwable throwable) {
        Log.e("AppConfigManager", "Error in reading server app config", throwable);
        fallbackToLocalConfig();
    }

    /**
     * On a first run this loads the parent and region configs from disk and reports needUpdate
     * true. If already initialized, it keeps the configs in memory and reports (true, false).
     */
    private Pair<Boolean, Boolean> loadLocalConfigPair() throws Exception {
        if (!initialized) {
            loadParentAppConfig();
            return Pair.create(true, true);
        }
        return Pair.create(true, false);
    }

    private void onLocalRegionsRefresh(Pair<Boolean, Boolean> pair) {
        loadRegionConfigs();
    }

    private void onLocalSecondaryApplied(Pair<Boolean, Boolean> pair) {
        applySecondaryAppConfig();
    }

    private void onAbrPairLoaded(Pair<Boolean, Boolean> pair) {
        updateAbrStreaming();
    }

    private void onFinalPairLoaded(Pair<Boolean, Boolean> pair) {
        final boolean applied = pair.first;
        final boolean needUpdate = pair.second;
        finishInitialization(applied);
        listener.onInitialized(needUpdate);
    }

    private void onLocalConfigError(Throwable throwable) {
        Log.e("AppConfigManager", "Error in reading local app config", throwable);
        // Called with false, so region selection is skipped and initialized becomes false before
        // the listener hears of the failure.
        finishInitialization(false);
        listener.onInitializationFailed(throwable.getMessage());
    }

    /**
     * Runs synchronously on the calling thread and never calls the listener. Any exception only
     * marks initialization as failed.
     */
    public void initializeLocally() {
        Log.i("AppConfigManager", "Initializing AppConfigManager locally");
        try {
            loadParentAppConfig();
            finishInitialization(true);
        } catch (Exception e) {
            Log.e("AppConfigManager", "Error initialization app config locally");
            finishInitialization(false);
        }
    }

    /**
     * Expects the parent to be readable. A null parent skips the region reads, and
     * finishInitialization(true) would then dereference a null parent.
     */
    private void loadParentAppConfig() {
        final String parentAppId = App.getContext().getString(R.string.frn_ams_app_id);
        parentAppConfig = readLocalAppConfig(parentAppId);
        if (parentAppConfig != null) {
            parentAppConfig.postInitialize();
            if (parentAppConfig.regions != null && !parentAppConfig.regions.isEmpty()) {
                for (Region region : parentAppConfig.regions) {
                    final AppConfig appConfig = readLocalAppConfig(region.amsAppId);
                    if (appConfig != null) {
                        appConfig.postInitialize();
                        regionAppConfigs.put(region, appConfig);
                    }
                }
            }
        }
        // Records the resource flag so the next initialize call decides whether to use the server
        // path.
        Prefs.setPref("server_app_config", isAmsEnabled());
    }

    private void applySecondaryAppConfig() {
        // Needs parentAppConfig and its customer to be non-null. A null ExtendedConfig leaves
        // everything unchanged, including shouldForceFTUE.
        final ExtendedConfig extendedConfig = SiteConfigLoader.downloadSecondaryAppConfig(parentAppConfig.customer.name);
        if (extendedConfig == null) {
            return;
        }
        shouldForceFTUE = extendedConfig.shouldResetFTUE;
        // Extended sections are merged only for configs without regions. A home page index of 0
        // inserts at the front, and any other index n inserts at n + 1. For example, index 2 lands
        // at position 3. Sections are inserted one by one, so each later index counts the earlier
        // inserts.
        if ((parentAppConfig.regions == null || parentAppConfig.regions.isEmpty())
                && extendedConfig.extendedSections != null
                && extendedConfig.extendedSections.size() > 0) {
            for (Section section : extendedConfig.extendedSections) {
                section.postInitialize();
                parentAppConfig.sections.add(section.getHomePageIndex() == 0 ? 0 : section.getHomePageIndex() + 1, section);
            }
        }

        // Each override applies only when the extended value is present, non-empty or valid.
        // Otherwise the downloaded value is kept.
        if (extendedConfig.navigationBar != null && !extendedConfig.navigationBar.isEmpty()) {
            parentAppConfig.navigationBar = extendedConfig.navigationBar;
        }

        if (extendedConfig.firstTimeUserExperience != null && !extendedConfig.firstTimeUserExperience.isEmpty()) {
            parentAppConfig.firstTimeUserExperience = extendedConfig.firstTimeUserExperience;
        }

        if (extendedConfig.ccpa != null && extendedConfig.ccpa.isValid()) {
            parentAppConfig.ccpa = extendedConfig.ccpa;
        }

        if (extendedConfig.enableCrashlytics != null) {
            parentAppConfig.crashlyticsEnabled = extendedConfig.enableCrashlytics;
        }
    }

    private void updateAbrStreaming() {
        if (parentAppConfig != null) {
            parentAppConfig.abrStreamingEnabled = SiteConfigLoader.isAbrStreamingEnabled(parentAppConfig.customer.name);
        }
    }

    /**
     * Builds a new map per run, so a region whose config is neither downloaded, cached nor
     * readable locally disappears from regionAppConfigs. The empty-id IllegalStateException is not
     * caught here and ends the chain.
     */
    private void loadRegionConfigs() {
        if (parentAppConfig.regions != null && !parentAppConfig.regions.isEmpty()) {
            final HashMap<Region, AppConfig> configMap = new HashMap<>();
            final ArrayList<Region> exceptionRegions = new ArrayList<>();
            for (Region region : parentAppConfig.regions) {
                try {
                    final Triple<Boolean, Boolean, AppConfig> downloadPair = downloadServerAppConfig(region.amsAppId);
                    final boolean needUpdate = downloadPair.second();
                    final AppConfig serverConfig = downloadPair.third();
                    if (needUpdate && serverConfig != null) {
                        serverConfig.postInitialize();
                        configMap.put(region, serverConfig);
                    } else {
                        // Unchanged or missing server configs reuse the copy already in memory
                        // before reading the saved download or the assets again.
                        AppConfig appConfig = regionAppConfigs.get(region);
                        if (appConfig == null) {
                            appConfig = readLocalAppConfig(region.amsAppId);
                            if (appConfig != null) {
                                appConfig.postInitialize();
                            }
                        }
                        if (appConfig != null) {
                            configMap.put(region, appConfig);
                        }
                    }
                } catch (IOException ie) {
                    Log.e("Config API Error", ie.getLocalizedMessage());
                    exceptionRegions.add(region);
                }
            }
            // Removal waits until after the loop, because removing from parent regions while
            // iterating them would throw ConcurrentModificationException.
            for (Region region : exceptionRegions) {
                parentAppConfig.regions.remove(region);
            }
            regionAppConfigs = configMap;
        }
    }

    /**
     * @return first: whether the request was handled, second: whether a new config was downloaded,
     * third: the downloaded config or null
     */
    private Triple<Boolean, Boolean, AppConfig> downloadServerAppConfig(String region) throws IOException {
        // The parameter holds an AMS app id: the parent id or a region's amsAppId.
        String appId = region;
        String configId = App.getContext().getString(R.string.frn_ams_config_id);

        if (TextUtils.isEmpty(region) || TextUtils.isEmpty(configId)) {
            throw new IllegalStateException("AMS app id or config id was empty or null. " +
                    "Check the value of the frn_ams_app_id and frn_ams_config_id string resources.");
        }

        // The ETag is stored per app id. For example, app id "abc" uses key
        // "app_config_e_tag_abc". An empty stored value is sent on the first request.
        final String eTagKey = String.format("app_config_e_tag_%s", appId);
        final String eTag = Prefs.getPref(eTagKey, "");

        final FranklyApiInterface amsApi = ApiClient.getClient(getAmsEnvironment(),
                3).create(FranklyApiInterface.class);

        final retrofit2.Call<ResponseBody> request;
        // The debug variant passes one extra argument holding the current time in milliseconds.
        if (AppUtils.isDebugFeaturesEnabled()) {
            request = amsApi.getAppConfig(eTag, configId, "application/json", appId, "3.14.0", String.valueOf(System.currentTimeMillis()));
        } else {
            request = amsApi.getAppConfig(eTag, configId, "application/json", appId, "3.14.0");
        }

        // Synchronous call. An IOException from the transport propagates to the caller:
        // loadRegionConfigs catches it, while the server chain ends in onServerConfigError.
        final Response<ResponseBody> configResponse = request.execute();
        if (configResponse.isSuccessful()) {
            InputStream inputStream = null;
            InputStream copyInputStream = null;
            ByteArrayOutputStream bos = null;
            try {
                inputStream = configResponse.body().byteStream();
                if (inputStream != null) {
                    bos = new ByteArrayOutputStream();
                    // The body is buffered once into a byte array so that two independent streams
                    // can read it: one for parsing and one for saving the backup file.
                    IoUtils.copy(inputStream, bos);

                    final byte[] byteArray = bos.toByteArray();
                    final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
                    copyInputStream = new ByteArrayInputStream(byteArray);

                    final String payload = IoUtils.readString(byteArrayInputStream);
                    final Gson gson = new Gson();
                    final AppConfig parsedConfig = gson.fromJson(payload, AppConfig.class);

                    // The backup is written before the ETag is stored. A later 304 then still has
                    // a saved file for readLocalAppConfig to read.
                    saveDownloadedAppConfig(appId, copyInputStream);
                    // Update the etag so we don't download the file on the next startup.
                    Prefs.setPref(eTagKey, configResponse.headers().get("etag"));
                    Prefs.setPref("server_app_config", isAmsEnabled());
                    return Triple.of(true, true, parsedConfig);
                }
                // A successful response without a body stream counts as handled, but with no new
                // config.
                return Triple.of(true, false, null);
            } catch (Exception e) {
                Log.e("AppConfigManager", "Error reading server app config ", e);
                // Parse or save failures are logged and reported as not handled, which makes the
                // server chain fall back to local.
                return Triple.of(false, false, null);
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (copyInputStream != null) {
                        copyInputStream.close();
                    }
                    if (bos != null) {
                        bos.close();
                    }
                } catch (IOException e) {
                    Log.e("AppConfigManager", "Error closing app config input stream", e);
                }
            }
        }
        // Both 304 and any other failed status return (true, false, null), so the caller keeps its
        // current config and does not fall back.
        final int responseCode = configResponse.code();
        if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
            Log.i("AppConfigManager", "Server app config has not been changed from latest download");
        } else {
            Log.i("AppConfigManager", "Unexpected response code in requesting app config, response code: " + String.valueOf(responseCode));
        }
        return Triple.of(true, false, null);
    }

    /**
     * Looks up sources in order: the saved download "downloaded_app_config_<id>.json", then the
     * asset "config_<id>.json" if the assets root lists it, then the asset "config.json". Returns
     * null on an IOException. Gson parse errors are not caught here.
     */
    private AppConfig readLocalAppConfig(String localConfig) {
        InputStream inputStream = null;
        try {
            // downloaded from AMS, check the backup file first.
            final String fileName = String.format("downloaded_app_config_%s.json", localConfig);
            if (App.getContext().getFileStreamPath(fileName).exists()) {
                inputStream = App.getContext().openFileInput(fileName);
            } else {
                final List<String> assets = Arrays.asList(App.getContext().getResources().getAssets().list(""));
                final String localFileName = String.format("config_%s.json", localConfig);
                Log.i("AppConfigManager", "Region config doesn't exist, attempting to download local app config from: " + localFileName);

                // An id with no asset of its own shares the generic config.json, so several
                // regions can end up with the same content.
                String configToRead = assets.contains(localFileName) ? localFileName : "config.json";

                inputStream = App.getContext().getResources().getAssets().open(configToRead);
                Log.i("AppConfigManager", "Attempting to open inputStream at " + App.getContext().getPackageResourcePath());
                Log.i("AppConfigManager", "App.getContext(): " + App.getContext());
                Log.i("AppConfigManager", "App.getContext().getResources(): " + App.getContext().getResources());
                Log.i("AppConfigManager", "App.getContext().getResources().getAssets(): " + App.getContext().getResources().getAssets());
            }
            if (inputStream != null) {
                final String payload = IoUtils.readString(inputStream);
                final Gson gson = new Gson();
                return gson.fromJson(payload, AppConfig.class);
            } else {
                Log.e("AppConfigManager", "Warning: readLocalAppConfig inputStream is NULL for appId " + localConfig);
            }
        } catch (IOException e) {
            Log.e("AppConfigManager", "Error reading json config file", e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Log.e("AppConfigManager", "Error closing inputStream of json config file", e);
            }
        }
        return null;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, which overwrites any earlier backup for the same app id.
     * Copy errors are logged and not rethrown, but a failure to open the file does propagate.
     */
    private void saveDownloadedAppConfig(String appId, InputStream inputStream) throws IOException {
        final String fileName = String.format("downloaded_app_config_%s.json", appId);
        final OutputStream outputStream = App.getContext().openFileOutput(fileName, 0);

        try {
            final byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
        } catch (Exception e) {
            Log.e("AppConfigManager", "Error in reading/writing app config file", e);
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                Log.e("AppConfigManager", "Error in closing output", e);
            }
        }
    }

    private boolean isAmsEnabled() {
        final boolean amsEnabled = App.getContext().getResources().getBoolean(R.bool.frn_ams_enabled);
        Log.i("AppConfigManager", "frn_ams_enabled res value: " + amsEnabled);
        return amsEnabled;
    }

    /**
     * Compares the resource value without regard to case. Each unrecognised value maps to
     * "ams_prod", just as "prod" does, and is logged.
     */
    private String getAmsEnvironment() {
        final String amsEnv = App.getContext().getString(R.string.frn_ams_environment);
        if (amsEnv.equalsIgnoreCase("dsys1")) {
            return "ams_dsys";
        } else if (amsEnv.equalsIgnoreCase("dua1")) {
            return "amd_dua";
        } else if (!amsEnv.equalsIgnoreCase("prod")) {
            Log.i("AppConfigManager", String.format("frn_ams_environment is set to an invalid value, \"%s\". Falling back to \"prod\".", amsEnv));
        }
        return "ams_prod";
    }

    /**
     * Adds the time elapsed since initializeStartTime to the running total. For example, a start
     * at 1000 and a finish at 1500 add 500. A later call, such as the local retry after a server
     * failure, adds again from the same start.
     */
    private void finishInitialization(boolean applied) {
        initialized = applied;
        initializeTime = initializeTime + (System.currentTimeMillis() - initializeStartTime);
        if (applied) {
            if (parentAppConfig.regions != null && !parentAppConfig.regions.isEmpty()) {
                final String adId = Prefs.getPref("selected_region", "");
                Region selectedRegion = null;
                // The loop does not stop at the first match, so the last region with the stored id
                // wins. With no match, the first region is used.
                for (Region region : parentAppConfig.regions) {
                    if (region.amsAppId.equals(adId)) {
                        selectedRegion = region;
                    }
                }
                if (selectedRegion == null) {
                    selectedRegion = parentAppConfig.regions.get(0);
                }
                // Selecting and then making the region default persists its id under
                // "selected_region", so the same region is restored on the next launch.
                selectRegion(selectedRegion);
                makeSelectedRegionDefault();
            }
        }
    }

    /**
     * If an earlier run already succeeded, the configs in memory stay and the listener gets
     * needUpdate false. Otherwise the whole init reruns on the local path.
     */
    private void fallbackToLocalConfig() {
        if (initialized) {
            listener.onInitialized(false);
        } else {
            initialize(true, listener);
        }
    }

    public void selectRegion(Region region) {
        selectedRegion = region;
    }

    public Region getSelectedRegion() {
        return selectedRegion;
    }

    public Region getDefaultRegion() {
        return defaultRegion;
    }

    public void makeSelectedRegionDefault() {
        makeSelectedRegionDefault(false);
    }

    public void makeSelectedRegionDefault(boolean fromPush) {
        // Outside push handling, the severe-weather subscription is dropped only when
        // "selected_location" is unset. It is then subscribed again after the default changes.
        if (!fromPush && !Prefs.exists("selected_location")) {
            SevereWeatherPush.unSubscribeSevereWeatherPush(false);
        }
        defaultRegion = selectedRegion;
        if (defaultRegion != null) {
            Prefs.setPref("selected_region", defaultRegion.amsAppId);
        }
        // Push-originated changes skip the severe-weather calls and instead re-register the
        // segmentation tags with the registry's default provider.
        if (fromPush) {
            final PushSegmentationRegistry registry = PushSegmentationRegistry.getInstance(App.getContext());
            registry.registerPushSegmentationTags(registry.getDefaultProvider());
        }
        if (!fromPush) {
            SevereWeatherPush.subscribeSevereWeatherPush();
        }
    }

    public AppConfig getAppConfig() {
        // With a region selected, this returns that region's map entry, which can be null if the
        // region has no loaded config. It falls back to the parent only when no region is
        // selected.
        return selectedRegion == null ? parentAppConfig : regionAppConfigs.get(selectedRegion);
    }

    public AppConfig getParentAppConfig() {
        return parentAppConfig;
    }

    public boolean initialized() {
        return initialized;
    }

    public AppConfig getRegionConfig(Region region) {
        return regionAppConfigs.get(region);
    }

    public HashMap<Region, AppConfig> getRegionAppConfigsMap() {
        // Returns the live map, so changes by callers affect every later lookup.
        return regionAppConfigs;
    }

    public List<Region> getRegions() {
        return parentAppConfig.regions;
    }

    public boolean areRegionsAvailable() {
        return parentAppConfig.regions != null;
    }

    public List<AppConfig> getRegionAppConfigs() {
        // Returns a fresh list of the current values, so changes to the list do not touch the map.
        return new ArrayList<>(regionAppConfigs.values());
    }

    public long getInitializeTime() {
        return initializeTime;
    }

    public void removeListener() {
        // Disposes the chain started by the last initialize call. The stored listener reference
        // itself is left in place.
        if (subscription != null)
            subscription.dispose();
    }

    public void setInitializeStartTime(long initializeStartTime) {
        this.initializeStartTime = initializeStartTime;
    }

    public boolean getShouldForceFTUE() {
        return this.shouldForceFTUE;
    }

    public void updateRegionConfigsMap(HashMap<Region, AppConfig> regionMap) {
        // Swaps in the caller's map as is. getRegionAppConfigsMap then returns that same object.
        regionAppConfigs = regionMap;
    }

    public FtueCustomization getPushNotificationPrompt() {
        // Returns the first matching customization, or a new default FtueCustomization when none
        // matches, so callers get an object back instead of null.
        for (FtueCustomization customization : parentAppConfig.getFTUECustomizations()) {
            if (customization.isPushNotificationPrompt()) {
                return customization;
            }
        }
        return new FtueCustomization();
    }

    public FtueCustomization getRegionalizationPrompt() {
        for (FtueCustomization customization : parentAppConfig.getFTUECustomizations()) {
            if (customization.isRegionalizationPrompt()) {
                return customization;
            }
        }
        return new FtueCustomization();
    }

    public void addMyLocation() {
        // With regions, only the region configs present in the map are updated and the parent is
        // left alone. Without regions, only the parent is updated.
        if (parentAppConfig.regions != null && !parentAppConfig.regions.isEmpty()) {
            for (Region region : parentAppConfig.regions) {
                AppConfig config = regionAppConfigs.get(region);
                if (config != null) {
                    config.addMyLocation();
                }
            }
        } else {
            parentAppConfig.addMyLocation();
        }
    }

    public List<PushBehavior.PushSegmentationTag> getPushSegmentationTags() {
        final List<PushBehavior.PushSegmentationTag> tags = new ArrayList<>();
        final List<Region> regions = getRegions();
        // Tags from every region are concatenated in region order with no de-duplication. Regions
        // lacking a config or push behavior add nothing.
        if (regions != null && !regions.isEmpty()) {
            for (Region region : regions) {
                AppConfig regionConfig = getRegionConfig(region);
                PushBehavior pushBehavior = regionConfig != null ? regionConfig.pushBehavior : null;
                if (pushBehavior != null && pushBehavior.pushSegmentationTags != null) {
                    tags.addAll(pushBehavior.pushSegmentationTags);
                }
            }
        } else {
            // Without regions, getAppConfig returns the parent unless a region is still selected.
            final PushBehavior pushBehavior = getAppConfig().pushBehavior;
            if (pushBehavior != null && pushBehavior.pushSegmentationTags != null) {
                tags.addAll(pushBehavior.pushSegmentationTags);
            }
        }
        return tags;
    }
}
