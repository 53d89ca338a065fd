/*
 * Starts and tunes the third-party ad SDKs from a single lazily created instance, using remote app
 * config, the user's region and their privacy opt-out state. Startup is a two-flag handshake: a
 * caller asks through initializeAdSdks, the first time the config is seen as loaded marks it
 * ready, and whichever of the two comes second runs actuallyInitializeAdSdks once. That pass sets
 * each enabled SDK's privacy flags before starting it, then applies the configured ad volume and
 * mute state, registers the ad configuration objects and posts a notification. Later config
 * updates and changes to the sound-effects preference only reapply volume and mute.
 */
package com.ixdaria.android.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.preference.PreferenceManager;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.android.analytics.Analytics;
import com.ixdaria.android.config.AppConfig;
import com.ixdaria.android.location.GeoLocationService;
import com.ixdaria.android.util.RawResourceReader;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.IronSource;
import com.galroren.exception.ExceptionHandler;
import com.galroren.json.JsonObject;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.vungle.ads.VunglePrivacySettings;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class to handle ad network initialization and configuration.
 */

public class AdManagementUtil implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final Logger logger = LoggerFactory.getLogger(AdManagementUtil.class.getSimpleName());

    // Enable/Disable aggregate ads setting
    private static final String AdSDKDisabledConfigKeyTemplate = "AdSDKDisabled%s";

    /**
     * Defines the ad providers
     */
    private static final String MediationProviderAdMob = "admob";
    private static final String MediationProviderLevelPlay = "levelplay";
    private static final String MediationProviderMax = "max";

    // AdMob
    private static final String AdMobApplicationVolumeAppConfigKey = "AdMobApplicationVolume";

    // Soomla
    private static final String SoomlaEnabledConfigKey = "SoomlaEnabled";
    /**
     * Holds one of the AdsMutedSetting names as a string; getCurrentAdsMutedSetting turns it back
     * into the enum.
     */
    private static final String AdsMutedAppConfigKey = "AdsMuted";
    /**
     * Boolean switch read when the lifecycle callbacks are registered and again on each activity
     * start and resume.
     */
    private static final String AdMobAPI35WorkaroundEnabledAppConfigKey = "AdMobAPI35WorkaroundEnabled";

    @Deprecated
    private static final double AdTrayHeight320x50 = 55;
    @Deprecated
    private static final double LogicalAdTrayWidth728x90 = 748;
    @Deprecated
    private static final double LogicalAdTrayHeight728x90 = 100;

    /**
     * Evaluates to 748 / 1024.0 = 0.73046875.
     */
    @Deprecated
    private static final double MaxAdToScreenXRatio = LogicalAdTrayWidth728x90 / 1024.0;
    @Deprecated
    private static final double MaxAdToScreenYRatio = 0.171875;

    /**
     * The dimension is read in dp and must be strictly above 720, so a 728dp banner area returns
     * true and exactly 720dp returns false.
     */
    @Deprecated
    public static boolean screenCanAccommodate728x90() {
        // A 728x90 ad needs a banner area wider than 720dp
        return AndroidUtils.dimenResourceDp(R.dimen.banner_ad_width) > 720;
    }

    // Config loaded?
    private static boolean configLoaded = false;

    // Are we ready to initialize ad SDKs
    private static boolean readyToInitializeAdSdks = false;

    // Has SDK initialization been requested
    private static boolean sdkInitializationRequested = false;

    // have we successfully called adSdk initialization.
    private static boolean sdksInitialized = false;

    // Application context
    private Context context;

    // Activity used to configure Applovin SDK
    private Activity mainActivity;

    // Application object
    private Application application;

    // Notification center dependency
    private NotificationCenter notificationCenter;

    // App config dependency
    private AppConfig appConfig;

    // App key value store dependency
    private AppKeyValueStore appKeyValueStore;

    // Exception handler dependency
    private ExceptionHandler exceptionHandler;

    private Analytics analytics;

    // GeoLocationService dependency
    private GeoLocationService geoLocationService;

    /**
     * Values that the AdsMuted config string is matched against by exact name; Always and Never
     * force the mute state, while WithSoundEffects follows the user's sound-effects preference.
     */
    private enum AdsMutedSetting {
        Always,
        Never,
        WithSoundEffects
    }

    /**
     * Static entry point; on first use it creates the shared instance, which runs its dependency
     * and config setup, and then records the initialization request.
     */
    static public void initializeAdSdks() {
        getSharedInstance().requestAdSdkInitialization();
    }

    static private AdManagementUtil adManagementUtil = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call;
     * every static path into this class goes through it.
     */
    static public AdManagementUtil getSharedInstance() {
        if (adManagementUtil == null) {
            adManagementUtil = new AdManagementUtil();
        }

        return adManagementUtil;
    }

    /**
     * The lines below dereference appConfig, notificationCenter and context right away, so those
     * injections must be filled in by the time each requestInjection call returns, or construction
     * fails with a NullPointerException.
     */
    private AdManagementUtil() {
        DependencyInjector.requestInjection(this, "MainActivity", "mainActivity");
        DependencyInjector.requestInjection(this, "Application", "application");
        DependencyInjector.requestInjection(this, "AndroidAppContext", "context");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, "AppConfig", "appConfig");
        DependencyInjector.requestInjection(this, "KeyValueStore", "appKeyValueStore");
        DependencyInjector.requestInjection(this, "ExceptionHandler", "exceptionHandler");
        DependencyInjector.requestInjection(this, "Analytics", "analytics");
        DependencyInjector.requestInjection(this, GeoLocationService.class);

        // Until remote config says otherwise, ad volume is 0.8, the ad-quality SDK is off, ad
        // muting follows sound effects and the AdMob workaround is on.
        appConfig.registerDefaultValue(AdMobApplicationVolumeAppConfigKey, 0.8f);
        appConfig.registerDefaultValue(SoomlaEnabledConfigKey, false);
        appConfig.registerDefaultValue(AdsMutedAppConfigKey, AdsMutedSetting.WithSoundEffects.name());
        appConfig.registerDefaultValue(AdMobAPI35WorkaroundEnabledAppConfigKey, true);

        // Both a successful and a failed config refresh reach configDidUpdate, so a failed refresh
        // still lets ad SDK startup proceed with the values appConfig already holds.
        notificationCenter.addObserver(this, "configDidUpdate", "AppConfigDidUpdateNotification");
        notificationCenter.addObserver(this, "configDidUpdate", "AppConfigDidFailToUpdateNotification");
        // Lets onSharedPreferenceChanged reapply the mute state when the sound-effects key
        // changes.
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);

        if (AndroidUtils.isRestrictedStateOptOutUser()) {
            logger.debug("CCPA Opt Out enabled");
        }

        registerDefaultAdConfig();
    }

    /**
     * Reads the bundled JSON through the object registered as AndroidContext, parses it and
     * registers it as a map under AdsV3, alongside max as the default AdProvider.
     */
    private void registerDefaultAdConfig() {
        String defaultAdConfigString = RawResourceReader.readTextFileFromRawResource((Context)DependencyInjector.getObjectWithGlobalId("AndroidContext"),
                R.raw.default_ad_config);
        JsonObject adConfig = new JsonObject(defaultAdConfigString);
        appConfig.registerDefaultValue("AdsV3", adConfig.toMap());
        // We use AppLovin's MAX as the default mediation provider
        appConfig.registerDefaultValue("AdProvider", "max");
    }

    /**
     * Each SDK is on unless its disabled key is true; for example "Vungle" builds the key
     * AdSDKDisabledVungle, and only a true value there skips that SDK.
     */
    private boolean isAdSDKEnabled(final String sdkName) {
        final String disabledAdSettingKey = String.format(Locale.US, AdSDKDisabledConfigKeyTemplate, sdkName);

        return !appConfig.getBoolean(disabledAdSettingKey);
    }

    // Initializes the SDKs right away if the config has already allowed it; otherwise
    // initialization happens once the config has been loaded
    private void requestAdSdkInitialization() {
        FirebaseCrashlytics.getInstance().log("AdManagementUtil.requestAdSdkInitialization");

        // Set before the checks so that, if the config is not ready yet, readyToInitializeAdSdks
        // sees the request later and starts the SDKs at that point.
        sdkInitializationRequested = true;

        // This flag is true only between the first config update and the start pass, so it starts
        // the SDKs at most once.
        if (readyToInitializeAdSdks) {
            actuallyInitializeAdSdks();
        } else if (appConfig.isInitialRefreshCompleted()) {
            // The config may have finished its first refresh before this instance observed it;
            // calling configDidUpdate here marks it ready, which starts the SDKs because the
            // request flag is already set. If the config was already loaded, this call only
            // reapplies volume and mute.
            configDidUpdate(null);
        }
    }

    /**
     * Second half of the handshake with requestAdSdkInitialization; it is reached only from the
     * first configDidUpdate call, so it runs once.
     */
    private void readyToInitializeAdSdks() {
        FirebaseCrashlytics.getInstance().log("AdManagementUtil.readyToInitializeAdSdks");

        readyToInitializeAdSdks = true;
        if (sdkInitializationRequested) {
            actuallyInitializeAdSdks();
        }
    }

    /**
     * Runs each enabled SDK's setup in a fixed order, then marks the pass done and applies the
     * shared audio and ad settings.
     */
    private void actuallyInitializeAdSdks() {
        FirebaseCrashlytics.getInstance().log("AdManagementUtil.actuallyInitializeAdSdks");

        // Vungle
        if (isAdSDKEnabled("Vungle")) {
            initializeVungleSdk();
        }

        // Facebook
        if (isAdSDKEnabled("Facebook")) {
            initializeFacebookSdk();
        }

        // AppLovin
        if (isAdSDKEnabled("AppLovin")) {
            initializeApplovinSdk();
        }

        // Unity
        if (isAdSDKEnabled("Unity")) {
            initializeUnitySdk();
        }

        // IronSource / LevelPlay
        if (isAdSDKEnabled("IronSource")) {
            initializeIronSourceSdk();
        }

        // AdMob
        if (isAdSDKEnabled("AdMob")) {
            initializeAdMobSdk();
        }

        if (isAdSDKEnabled("Amazon")) {
            initializeAmazonSdk();
        }

        if (isAdSDKEnabled("DigitalTurbine")) {
            initializeDigitalTurbineSdk();
        }

        // Clearing the ready flag keeps a later requestAdSdkInitialization from running this pass
        // again, and sdksInitialized must be true before the next two calls because both return
        // early without it.
        readyToInitializeAdSdks = false;
        sdksInitialized = true;

        updateAdsVolume();
        updateAdsMuted();

        // With LevelPlay, ad configurations are created once LevelPlay has initialized
        if (!appConfig.getString("AdProvider").equalsIgnoreCase(MediationProviderLevelPlay)) {
            // Every other provider value, including an unrecognized one, registers the
            // configurations here at once; for LevelPlay a failed init leaves them unregistered.
            createAdConfigurations();
        }

        // Uses the injected Application, so the workaround is skipped when none was injected.
        applyAdMobAPI35WorkaroundIfNeeded(application);
    }

    /**
     * Registers new banner and fullscreen configuration objects with the injector, records the
     * provider as an analytics user property and posts AdSDKsDidInitializeNotification.
     */
    private void createAdConfigurations() {
        DependencyInjector.registerObject(new BannerAdConfiguration());
        DependencyInjector.registerObject(new FullscreenAdConfiguration());

        String adProvider = appConfig.getString("AdProvider");
        analytics.setUserProperty("AdProvider", adProvider);
        logger.debug("Using ad provider {} for mediation", adProvider);

        notificationCenter.postNotification("AdSDKsDidInitializeNotification", this, null);
    }

    /**
     * Video starts muted; updateAdsMuted later replaces this with the computed mute state unless
     * the provider is exactly max. The privacy string is passed only for restricted-state users,
     * and EEA users are marked as not consenting.
     */
    private void initializeDigitalTurbineSdk() {
        InneractiveAdManager.setMuteVideo(true);
        InneractiveAdManager.initialize(context, context.getResources().getString(R.string.publisher_id_digital_turbine_app_id));
        if (geoLocationService.isRestrictedStateUser()) {
            InneractiveAdManager.setUSPrivacyString(getIABCCPAPrivacyString());
        }

        if (geoLocationService.isEuropeanEconomicAreaUser()) {
            InneractiveAdManager.setGdprConsent(false);
        }
    }

    private void initializeIronSourceSdk() {
        IronSource.setMetaData("is_test_suite", "enable");
        if (geoLocationService.isEuropeanEconomicAreaUser()) {
            IronSource.setConsent(false);
        }

        if (geoLocationService.isRestrictedStateUser()) {
            IronSource.setMetaData("do_not_sell", AndroidUtils.isRestrictedStateOptOutUser() ? "true" : "false");
        }

        // The user ID is generated once, stored in the key-value store and reused on later
        // launches, so IronSource, Crashlytics and LevelPlay get the same ID each time.
        String userId = appKeyValueStore.getString("IronSourceUserId");
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            appKeyValueStore.setString("IronSourceUserId", userId);
        }
        IronSource.setUserId(userId);
        FirebaseCrashlytics.getInstance().setCustomKey("IronSourceUserId", userId);

        // LevelPlay itself starts only when it is the configured provider; the IronSource consent,
        // do-not-sell metadata and user ID above are applied either way.
        if (appConfig.getString("AdProvider").equalsIgnoreCase(MediationProviderLevelPlay)) {
            String levelPlayAppKey = context.getResources().getString(R.string.level_play_app_key);
            LevelPlayInitRequest initRequest = new LevelPlayInitRequest.Builder(levelPlayAppKey)
                .withUserId(userId)
                .build();

            LevelPlayInitListener initListener = new LevelPlayInitListener() {
                @Override
                public void onInitFailed(LevelPlayInitError error) {
                    // Failures are reported only when Crashlytics is active; nothing retries, and
                    // createAdConfigurations is not called on this path.
                    if (AndroidUtils.isCrashlyticsActive()) {
                        FirebaseCrashlytics.getInstance().log("Failed to initialize LevelPlay with error: " + error.toString());
                        FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Failed to initialize LevelPlay"));
                    }
                }

                @Override
                public void onInitSuccess(LevelPlayConfiguration configuration) {
                    // For the LevelPlay provider this is the only place ad configurations are
                    // registered.
                    createAdConfigurations();
                }
            };

            LevelPlay.init(context, initRequest, initListener);
        }
    }

    private void initializeAmazonSdk() {
        // EEA users skip Amazon registration entirely rather than getting a consent flag as the
        // other SDKs do.
        if (!geoLocationService.isEuropeanEconomicAreaUser()) {
            String amazonAppId = context.getResources().getString(R.string.publisher_id_amazon_app_id);
            AdRegistration.getInstance(amazonAppId, context);
            AdRegistration.setMRAIDSupportedVersions(new String[] {"1.0", "2.0", "3.0"});
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
        }
    }

    private void initializeApplovinSdk() {
        if (AndroidUtils.isRestrictedStateOptOutUser()) {
            AppLovinPrivacySettings.setDoNotSell(true, context);
        }

        if (geoLocationService.isEuropeanEconomicAreaUser()) {
            AppLovinPrivacySettings.setHasUserConsent(false, context);
        }

        String sdkKey = context.getResources().getString(R.string.app_lovin_sdk_key);
        AppLovinSdkInitializationConfiguration.Builder builder = AppLovinSdkInitializationConfiguration.builder(sdkKey, mainActivity);

        // Matching is case-insensitive; levelplay is sent as ironsource, and any other provider
        // value leaves the builder's mediation provider unset.
        if (appConfig.getString("AdProvider").equalsIgnoreCase("max")) {
            builder.setMediationProvider("max");
        } else if (appConfig.getString("AdProvider").equalsIgnoreCase(MediationProviderLevelPlay)) {
            builder.setMediationProvider("ironsource");
        } else if (appConfig.getString("AdProvider").equalsIgnoreCase("admob")) {
            builder.setMediationProvider("admob");
        }

        // The AppLovin SDK is not initialized directly when AdMob is the ad provider
        if (!appConfig.getString("AdProvider").equalsIgnoreCase("admob")) {
            // The completion callback only logs; nothing here waits on it.
            AppLovinSdkInitializationConfiguration initConfiguration = builder.build();
            AppLovinSdk.getInstance(context).initialize(initConfiguration, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    logger.debug("AppLovin SDK initialized");
                }
            });
        }
    }

    public String getAdMobPublisherId() {
        return context.getResources().getString(R.string.publisher_id_admob_app_id);
    }

    private void initializeAdMobSdk() {
        // Prefers the injected main activity and falls back to the application context when it is
        // null.
        Context realContext = mainActivity != null ? mainActivity : context;

        // Store the AdMob restricted data processing preference for opted-out restricted state users
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("gad_rdp",
            AndroidUtils.isRestrictedStateOptOutUser() ? 1 : 0
        ).apply();

        // Any exception from initialization is logged and reported but not rethrown, so the
        // remaining setup in actuallyInitializeAdSdks still runs.
        try {
            MobileAds.initialize(realContext, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // Adapter details are walked only when debug logging is on; otherwise the
                    // callback does nothing.
                    if (logger.isDebugEnabled()) {
                        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                        for (String adapterClass : statusMap.keySet()) {
                            AdapterStatus status = statusMap.get(adapterClass);
                            logger.debug(String.format("Admob Adapter name: %s, Description: %s, State: %s, Latency: %d"
                                , adapterClass, status.getDescription(), status.getInitializationState(), status.getLatency()));
                        }
                    }
                }
            });
        } catch (Exception e) {
            logger.error("Error initializing AdMob", e);
            if (AndroidUtils.isCrashlyticsActive()) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Adds per-request privacy extras for the AdMob adapter. Example: an EEA user who has also
     * opted out gets npa as the string "1" and rdp as the int 1, while a user who is neither
     * leaves the builder untouched.
     */
    public void applyAdMobNetworkExtrasBundle(AdRequest.Builder requestBuilder) {
        Bundle extras = new Bundle();
        if (geoLocationService.isEuropeanEconomicAreaUser()) {
            extras.putString("npa", "1");
        }
        if (AndroidUtils.isRestrictedStateOptOutUser()) {
            extras.putInt("rdp", 1);
        }

        if (!extras.isEmpty()) {
            requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
    }

    /**
     * Builds a four-character string: a leading 1 followed by three flags. A restricted-state user
     * who opted out gets "1YYN", one who did not gets "1YNN", and every other user gets "1---".
     */
    public String getIABCCPAPrivacyString() {
        String hasCCPAData = geoLocationService.isRestrictedStateUser() ? "Y" : "-";
        String optOut = geoLocationService.isRestrictedStateUser() ? (AndroidUtils.isRestrictedStateOptOutUser() ? "Y" : "N") : "-";
        String hasLSPAData = geoLocationService.isRestrictedStateUser() ? "N" : "-";

        return String.format("1%s%s%s", hasCCPAData, optOut, hasLSPAData);
    }

    private void initializeVungleSdk() {
        // Support for restricted state privacy (USA CCPA)
        if (geoLocationService.isEuropeanEconomicAreaUser()) {
            VunglePrivacySettings.setGDPRStatus(false, "1.0.0");
        }

        // Only opted-out users get a CCPA status; other users keep whatever the SDK uses by
        // default.
        if (AndroidUtils.isRestrictedStateOptOutUser()) {
            VunglePrivacySettings.setCCPAStatus(false);
        }
    }

    private void initializeFacebookSdk() {
        // The data processing options are set only for opted-out users, and before
        // AudienceNetworkAds.initialize is called.
        if (AndroidUtils.isRestrictedStateOptOutUser()) {
            String[] options = { "LDU" };

            AdSettings.setDataProcessingOptions(options, 1, 1000);
        }

        AudienceNetworkAds.initialize(context);
    }

    public boolean allowsPersonalizedAds() {
        return AndroidUtils.allowsPersonalizedAds();
    }

    /**
     * Called by name through the observers registered in the constructor; the notification
     * argument is never read, which is why requestAdSdkInitialization can pass null.
     */
    public void configDidUpdate(Notification notification) {
        FirebaseCrashlytics.getInstance().log("AdManagementUtil.configDidUpdate");

        // Volume and mute follow config changes only after the SDKs have started.
        if (sdksInitialized) {
            updateAdsVolume();
            updateAdsMuted();
        }

        // Only the first call starts the ad-quality SDK and marks the config ready; configLoaded
        // is set afterwards, so later updates only refresh volume and mute in the block above.
        if (!configLoaded) {
            if (appConfig.getBoolean(SoomlaEnabledConfigKey)) {
                initializeSoomla();
            }

            readyToInitializeAdSdks();
        }

        configLoaded = true;
    }

    /**
     * Uses the device UUID both as the crash-report key and as the ad-quality user ID and starts
     * with the injected Application; it runs before any ad SDK because configDidUpdate calls it
     * ahead of readyToInitializeAdSdks.
     */
    private void initializeSoomla() {
        FirebaseCrashlytics.getInstance().log("AdManagementUtil.initializeSoomla");

        // The application's user ID
        FirebaseCrashlytics.getInstance().setCustomKey("SoomlaId", AndroidUtils.getDeviceUuid());

        ISAdQualityConfig.Builder adQualityConfigBuilder = new ISAdQualityConfig.Builder()
                .setUserId(AndroidUtils.getDeviceUuid())
                .setAdQualityInitListener(new ISAdQualityInitListener() {
                    @Override
                    public void adQualitySdkInitSuccess() {
                        logger.debug("IronSourceAdQuality Initialized Successfully! -  onInitFinished(): ");
                    }

                    @Override
                    public void adQualitySdkInitFailed(ISAdQualityInitError error, String description) {
                        logger.error("IronSourceAdQuality Initialization Failed: " + error.name() + ": " + description);
                    }
                });

        IronSourceAdQuality.getInstance().initialize(application, context.getResources().getString(R.string.soomla_app_key), adQualityConfigBuilder.build());
    }

    /**
     * Consent metadata is committed separately for EEA users, always false, and for
     * restricted-state users, true unless they opted out; a user in neither region gets no
     * metadata.
     */
    private void initializeUnitySdk() {
        if (geoLocationService.isEuropeanEconomicAreaUser()) {
            MetaData metaData = new MetaData(context);
            //set the consent status to false
            metaData.set("gdpr.consent", false);
            //save the consent status back to Unity Ads
            metaData.commit();
        }

        if (geoLocationService.isRestrictedStateUser()) {
            MetaData metaData = new MetaData(context);
            //consent is given unless the user opted out
            metaData.set("privacy.consent", !AndroidUtils.isRestrictedStateOptOutUser());
            //save the consent status back to Unity Ads
            metaData.commit();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the sound-effects key matters and other preference changes are ignored;
        // updateAdsMuted does nothing until the SDKs have started.
        if ("ASSoundEffectsOnKey".equals(key)) {
            updateAdsMuted();
        }
    }

    /**
     * Matches the config string to an enum name exactly and case-sensitively. Example: "Never"
     * gives Never, while "never", an unknown value or null falls back to WithSoundEffects.
     */
    private AdsMutedSetting getCurrentAdsMutedSetting() {
        String currentAdsMutedSetting = appConfig.getString(AdsMutedAppConfigKey);
        if (currentAdsMutedSetting != null) {
            for (AdsMutedSetting adsMutedSetting : AdsMutedSetting.values()) {
                if (adsMutedSetting.name().equals(currentAdsMutedSetting)) {
                    return adsMutedSetting;
                }
            }
        }

        return AdsMutedSetting.WithSoundEffects;
    }

    private void updateAdsVolume() {
        if (sdksInitialized) {
            // Reads the volume from config, 0.8 by default, and applies it to AdMob only.
            float volume = appConfig.getFloat(AdMobApplicationVolumeAppConfigKey);
            MobileAds.setAppVolume(volume);
        }
    }

    private void updateAdsMuted() {
        if (sdksInitialized) {
            boolean appMuted;
            AdsMutedSetting adsMutedSetting = getCurrentAdsMutedSetting();
            switch (adsMutedSetting) {
                case Always:
                    appMuted = true;
                    break;
                case Never:
                    appMuted = false;
                    break;
                case WithSoundEffects:
                default:
                    // Muted when sound effects are off, and an unset preference counts as on.
                    // Example: WithSoundEffects with the preference stored as false gives appMuted
                    // true.
                    appMuted = !appKeyValueStore.getBoolean("ASSoundEffectsOnKey", true);
                    break;
            }

            // set mute status for AppLovin
            AppLovinSdk.getInstance(context).getSettings().setMuted(appMuted);

            // AppLovin always gets the mute state; AdMob and the Digital Turbine SDK get it only
            // when the provider string is not exactly "max", compared case-sensitively.
            if (!appConfig.getString("AdProvider").equals("max")) {
                // set mute status for Admob
                MobileAds.setAppMuted(appMuted);

                // set mute status for Fyber
                InneractiveAdManager.setMuteVideo(appMuted);
            }
        }
    }

    /**
     * Registers one set of lifecycle callbacks when the Application is present, the device runs
     * API 35 or later and the config flag is on. The flag is checked again on every start and
     * resume, so turning it off in config later stops the workaround without unregistering the
     * callbacks.
     */
    private void applyAdMobAPI35WorkaroundIfNeeded(Application application) {
        if (application != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && appConfig.getBoolean(AdMobAPI35WorkaroundEnabledAppConfigKey)) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

                @Override
                public void onActivityStarted(Activity activity) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && appConfig.getBoolean(AdMobAPI35WorkaroundEnabledAppConfigKey)) {
                        applyAdMobAPI35WorkaroundToActivity(activity);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && appConfig.getBoolean(AdMobAPI35WorkaroundEnabledAppConfigKey)) {
                        applyAdMobAPI35WorkaroundToActivity(activity);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {}

                @Override
                public void onActivityStopped(Activity activity) {}

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

                @Override
                public void onActivityDestroyed(Activity activity) {}
            });
        }
    }

    /**
     * Acts only on the AdMob ad activity, identified by its class name, and hides its system bars;
     * getInsetsController can return null, in which case nothing happens.
     */
    private void applyAdMobAPI35WorkaroundToActivity(Activity activity) {
        String className = activity.getClass().getName();

        if ("com.google.android.gms.ads.AdActivity".equals(className)) {
            WindowInsetsController controller = activity.getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.systemBars());
                // use the default system bars behavior
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_DEFAULT);
            }
        }
    }

    // Dependency injection code
    //
    // Application object
    public void setApplication(final Application application) {
        this.application = application;
    }

    // Application Context
    public void setContext(Context context) {
        this.context = context;
    }

    // Exception handler dependency
    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this. exceptionHandler = exceptionHandler;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public void setAppKeyValueStore(AppKeyValueStore keyValueStore) {
        this.appKeyValueStore = keyValueStore;
    }

    public void setGeoLocationService(final GeoLocationService geoLocationService) {
        this.geoLocationService = geoLocationService;
    }

    /**
     * Used by the AppLovin builder and preferred by AdMob initialization, which falls back to
     * context when this is null.
     */
    public void setMainActivity(final Activity activity) {
        this.mainActivity = activity;
    }

    public void setAnalytics(Analytics analytics) {
        this.analytics = analytics;
    }
}
