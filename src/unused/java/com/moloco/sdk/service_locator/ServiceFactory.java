/*
 * Builds SDK services on demand: the integer id given to the constructor picks one branch of
 * invoke(), which constructs and returns that service or value. The holder classes wrap these
 * factories in LazyValue fields and read them back through getValue, so one branch often triggers
 * others; for example id 2 pulls the listener from id 1, which pulls the logger from id 0. Some
 * branches pass a new ServiceFactory to a constructor instead of a value, so the target id runs
 * only when that object invokes it. Any id outside 0 to 28, such as the 29 used for init config,
 * reaches the default branch.
 */
package com.moloco.sdk.service_locator;

import android.content.Context;

import com.moloco.sdk.BidResponseCaptureSettings;
import com.moloco.sdk.SdkInitResponse;
import com.moloco.sdk.acm.eventprocessing.EventProcessor;
import com.moloco.sdk.acm.http.AcmHttpClient;
import com.moloco.sdk.acm.recorder.MetricsRecorders;
import com.moloco.sdk.acm.services.ReportUploader;
import com.moloco.sdk.acm.services.ServiceAdapter;
import com.moloco.sdk.internal.bidresponsecapture.BidResponseCapture;
import com.moloco.sdk.internal.bidresponsecapture.BidResponseCaptureConfig;
import com.moloco.sdk.internal.bidresponsecapture.BidResponseCaptureHandler;
import com.moloco.sdk.internal.bidsession.BidSessionManager;
import com.moloco.sdk.internal.configs.CrashConfig;
import com.moloco.sdk.internal.configs.CrashConfigDefaults;
import com.moloco.sdk.internal.error.ErrorReporter;
import com.moloco.sdk.internal.error.api.ErrorApi;
import com.moloco.sdk.internal.error.crash.CrashHandler;
import com.moloco.sdk.internal.error.crash.CrashReportOutcomeRecorder;
import com.moloco.sdk.internal.error.crash.CrashReporter;
import com.moloco.sdk.internal.error.crash.RetryPolicy;
import com.moloco.sdk.internal.error.crash.anr.AnrDetector;
import com.moloco.sdk.internal.error.crash.anr.AnrTraceStore;
import com.moloco.sdk.internal.error.crash.anr.AnrWatchdog;
import com.moloco.sdk.internal.error.crash.data.CrashReportStore;
import com.moloco.sdk.internal.error.crash.data.local.CrashReportDb;
import com.moloco.sdk.internal.error.crash.data.network.CrashReportEndpointConfig;
import com.moloco.sdk.internal.error.crash.delivery.CrashDelivery;
import com.moloco.sdk.internal.error.crash.delivery.CrashDeliveryService;
import com.moloco.sdk.internal.error.crash.delivery.CrashReportSender;
import com.moloco.sdk.internal.error.crash.delivery.PendingCrashReportSender;
import com.moloco.sdk.internal.error.crash.filters.DefaultCrashFilter;
import com.moloco.sdk.internal.ilrd.IlrdService;
import com.moloco.sdk.internal.services.AndroidNetworkAvailabilityProvider;
import com.moloco.sdk.internal.services.AppStateInfoService;
import com.moloco.sdk.internal.services.BidSessionProvider;
import com.moloco.sdk.internal.services.ConnectivityInfoService;
import com.moloco.sdk.internal.services.DeviceInfoService;
import com.moloco.sdk.internal.services.DeviceMetricsService;
import com.moloco.sdk.internal.services.KeyValueStoreService;
import com.moloco.sdk.internal.services.LifecycleAnalyticsService;
import com.moloco.sdk.internal.services.NetworkAvailabilityProvider;
import com.moloco.sdk.internal.services.NetworkEventsService;
import com.moloco.sdk.internal.services.ScreenInfoService;
import com.moloco.sdk.internal.services.SdkSettingsService;
import com.moloco.sdk.internal.services.SingleObserverBackgroundThenForegroundAnalyticsListener;
import com.moloco.sdk.internal.services.analytics.AnalyticsLogger;
import com.moloco.sdk.internal.services.config.ConfigService;
import com.moloco.sdk.internal.services.events.EventsProvider;
import com.moloco.sdk.internal.services.events.EventsTracker;
import com.moloco.sdk.internal.services.init.InitConfigService;
import com.moloco.sdk.internal.services.init.InitTracker;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.freeze.FreezeReporting;
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentHttpClient;
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentTransport;
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentTransportProvider;
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentTransportScheduler;

import io.bidmachine.x1;

import unnamed.ActionFunction;
import unnamed.AppLifecycleOwner;
import unnamed.CollectionUtils;
import unnamed.Continuation2;
import unnamed.Failure;
import unnamed.NoArgFunctionReference;
import unnamed.StringUtils;
import unnamed.TwoArgFunctionReference;

// Creates one of the SDK's services; the id selects which one.
public final class ServiceFactory implements ActionFunction {
    /**
     * Set once in the constructor and never range-checked, so an unknown id is not rejected and
     * falls to the default branch.
     */
    public final int factoryId;

    public ServiceFactory(final int value) {
        this.factoryId = value;
    }

    @Override
    public final Object invoke() {
        // Each call reruns the selected branch, so branches that call new return a new object
        // every time, and cases 8, 9 and 14 re-read init state or config on each call.
        switch (this.factoryId) {
            case 0: {
                final PersistentTransport persistentTransport = NetworkServices.getPersistentTransport();
                // createEventsTracker returns a new tracker each time, so each logger built here
                // gets its own EventsTracker rather than a shared one.
                final EventsTracker eventsTracker = EventsServices.createEventsTracker();
                return new AnalyticsLogger(persistentTransport, eventsTracker, (EventsProvider)EventsServices.eventsProvider.getValue());
            }
            case 1: {
                // Takes the logger from the CoreServices holder backed by case 0 instead of
                // building one, so it uses whatever instance that holder returns.
                final AnalyticsLogger analyticsLogger = (AnalyticsLogger)CoreServices.analyticsLogger.getValue();
                return new SingleObserverBackgroundThenForegroundAnalyticsListener(analyticsLogger, SharedServices.getSdkSettings());
            }
            case 2: {
                final androidx.lifecycle.a lifecycle = AppLifecycleOwner.INSTANCE.lifecycle;
                final SingleObserverBackgroundThenForegroundAnalyticsListener singleObserverBackgroundThenForegroundAnalyticsListener = (SingleObserverBackgroundThenForegroundAnalyticsListener)CoreServices.analyticsListener.getValue();
                return new LifecycleAnalyticsService(lifecycle, singleObserverBackgroundThenForegroundAnalyticsListener);
            }
            case 3: {
                // The config service goes to ErrorReporter directly, while sending goes through an
                // EventProcessor built from settings, the persistent HTTP client and the ErrorApi
                // singleton.
                final ConfigService configService = ConfigServices.getConfigService();
                final SdkSettingsService sdkSettings = SharedServices.getSdkSettings();
                final PersistentHttpClient httpClient = PersistentTransportProvider.getHttpClient();
                final ErrorApi errorApi = ErrorApi.INSTANCE;
                return new ErrorReporter(configService, new EventProcessor(sdkSettings, httpClient, errorApi));
            }
            case 4: {
                return new IlrdService(x1.b(null));
            }
            case 5: {
                // The provider comes from BidSessionServices, which is backed by
                // PlatformServiceFactory 15, not by case 15 of this class.
                return new BidSessionManager((BidSessionProvider)BidSessionServices.bidSessionProvider.getValue(), SharedServices.getSdkSettings());
            }
            case 6: {
                // Passes ServiceFactory(8) instead of a config, so the capture config is
                // recomputed from the current init response each time the capture invokes it.
                return new BidResponseCapture(new ServiceFactory(8));
            }
            case 7: {
                // Takes the capture from its holder, so the handler uses the instance that holder
                // returns, and passes ServiceFactory(9) so capture options are fetched on demand.
                return new BidResponseCaptureHandler(NetworkServices.getNetworkClient(), (BidResponseCapture)BidResponseCaptureServices.bidResponseCapture.getValue(), new ServiceFactory(9));
            }
            case 8: {
                final ServiceRegistry instance = ServiceRegistry.instance;
                // The tracker's initResponse can be null; the branch below then returns the
                // default config.
                final SdkInitResponse initResponse = ((InitTracker)ServiceRegistry.initTracker.getValue()).initResponse;
                final BidResponseCaptureConfig defaultConfig = BidResponseCaptureConfig.DEFAULT;
                BidResponseCaptureConfig config;
                if (StringUtils.isBlank("")) {
                    config = defaultConfig;
                }
                else {
                    config = new BidResponseCaptureConfig(true, "", 1.0, defaultConfig.limit);
                }
                if (config.enabled) {
                    return config;
                }
                BidResponseCaptureConfig result;
                // Use the capture settings from the init response when it carries them
                if (initResponse != null && initResponse.hasBidResponseCapture()) {
                    final BidResponseCaptureSettings captureSettings = initResponse.getBidResponseCapture();
                    // A null settings object also yields the default config, even though the
                    // response reported that it has capture settings.
                    if (captureSettings == null) {
                        result = defaultConfig;
                    }
                    else {
                        final boolean enabled = captureSettings.getEnabled();
                        final String url = captureSettings.getUrl();
                        final double samplingRate = captureSettings.getSamplingRate();
                        int limit;
                        // A zero limit is replaced by 10: limit 0 gives a config with limit 10,
                        // while limit 25 stays 25; negative values pass through unchanged.
                        if (captureSettings.getLimit() == 0) {
                            limit = 10;
                        }
                        else {
                            limit = captureSettings.getLimit();
                        }
                        // Enabled flag, URL and sampling rate are copied as given, with no range
                        // check on the rate.
                        result = new BidResponseCaptureConfig(enabled, url, samplingRate, limit);
                    }
                }
                else {
                    result = defaultConfig;
                }
                return result;
            }
            case 9: {
                final ServiceRegistry instance = ServiceRegistry.instance;
                final SdkInitResponse initResponse = ((InitTracker)ServiceRegistry.initTracker.getValue()).initResponse;
                // Returns null when the tracker holds no init response, so anything invoking this
                // factory can receive null options.
                if (initResponse != null) {
                    return initResponse.getCaptureOptions();
                }
                return null;
            }
            case 10: {
                return new ConfigService();
            }
            case 11: {
                return FreezeReporting.getEndpointConfig();
            }
            case 12: {
                // Returns a plain user-agent string rather than a service; case 17 hands
                // ServiceFactory(12) to the crash sender so it reads the current device snapshot
                // on each invoke.
                return SystemServices.getDeviceInfo().getSnapshot().userAgent;
            }
            case 13: {
                // The outer EventProcessor gets a one-item list with the default crash filter, an
                // inner processor and the metrics recorder; the inner one gets settings, the
                // persistent HTTP client and ServiceFactory(21), so the crash handler is fetched
                // only when that factory is invoked, not while the reporter is built.
                return new CrashReporter(new EventProcessor(CollectionUtils.listOf(new DefaultCrashFilter()), new EventProcessor(SharedServices.getSdkSettings(), PersistentTransportProvider.getHttpClient(), new ServiceFactory(21)), MetricsRecorders.getRecorder()));
            }
            case 14: {
                try {
                    final ConfigService configService = ConfigServices.getConfigService();
                    // Reads the retryPolicy field of the CrashConfig, with
                    // CrashConfigDefaults.DEFAULT given as the fallback config.
                    return ((CrashConfig)configService.getConfig(CrashConfig.class, CrashConfigDefaults.DEFAULT)).retryPolicy;
                }
                catch (Throwable exceptionOrNull) {
                    // Falls back to the default policy when the config can't be read
                    final Object failure = new Failure(exceptionOrNull);
                    if (!(failure instanceof Failure)) {
                        return failure;
                    }
                    return RetryPolicy.DEFAULT;
                }
            }
            case 15: {
                // Passes the crashRetryPolicy factory itself, so the store can get the current
                // policy each time it invokes it instead of keeping one snapshot.
                return new CrashReportStore(new ServiceAdapter(CrashReportDb.Companion.getInstance(x1.b(null)).crashReportDao()), CrashServices.crashRetryPolicy);
            }
            case 16: {
                // Takes the store from its holder backed by case 15, so it uses the instance that
                // holder returns, alongside a new scheduler.
                return new CrashDeliveryService(new PersistentTransportScheduler(x1.b(null)), (CrashReportStore)CrashServices.crashReportStore.getValue());
            }
            case 17: {
                final CrashReportStore crashReportStore = (CrashReportStore)CrashServices.crashReportStore.getValue();
                final Continuation2 networkClient = NetworkServices.getNetworkClient();
                final CrashReportEndpointConfig endpointConfig = (CrashReportEndpointConfig)CrashServices.crashEndpointConfig.getValue();
                // A null endpoint config from case 11 gives the uploader a null URL instead of
                // failing here.
                final String url = (endpointConfig != null) ? endpointConfig.url : null;
                final ReportUploader reportUploader = new ReportUploader(networkClient, url);
                // Supplies the user-agent string from case 12 each time the sender invokes it.
                final ServiceFactory serviceFactory = new ServiceFactory(12);
                // Both function references are bound here to the current provider and recorder
                // values. Network availability comes from the networkAvailability field, which factory 26
                // builds.
                return new PendingCrashReportSender(crashReportStore, reportUploader, serviceFactory, new NoArgFunctionReference(0, (NetworkAvailabilityProvider)SystemServices.networkAvailability.getValue(), NetworkAvailabilityProvider.class, "isNetworkAvailable", "isNetworkAvailable()Z", 0, 9), CrashServices.crashRetryPolicy, new TwoArgFunctionReference(2, (CrashReportOutcomeRecorder)CrashServices.crashReportOutcomeRecorder.getValue(), CrashReportOutcomeRecorder.class, "recordReportOutcome", "recordReportOutcome(Lcom/moloco/sdk/internal/error/crash/delivery/DeliveryOutcome;Ljava/lang/String;)V", 0, 2));
            }
            case 18: {
                return new CrashReportOutcomeRecorder(MetricsRecorders.getRecorder());
            }
            case 19: {
                final Context context = x1.b(null);
                final AcmHttpClient http = new AcmHttpClient(context, 3);
                final Context traceContext = x1.b(null);
                final AnrTraceStore traceStore = new AnrTraceStore(traceContext, (byte)0);
                final AnrWatchdog watchdog = new AnrWatchdog();
                // Store, outcome recorder and retry policy factory come from the same
                // CrashServices holders the other crash services read.
                final CrashReportStore crashReportStore = (CrashReportStore)CrashServices.crashReportStore.getValue();
                final CrashReportOutcomeRecorder outcomeRecorder = (CrashReportOutcomeRecorder)CrashServices.crashReportOutcomeRecorder.getValue();
                return new AnrDetector(http, traceStore, watchdog, crashReportStore, outcomeRecorder, CrashServices.crashRetryPolicy);
            }
            case 20: {
                // Pulls the store, delivery service, sender, outcome recorder and ANR detector
                // from their holders, which can in turn run cases 15 through 19, and wraps the
                // retry policy factory in a ServiceAdapter.
                return new CrashHandler(x1.b(null), new ServiceAdapter(CrashServices.crashRetryPolicy), (CrashReportStore)CrashServices.crashReportStore.getValue(), (CrashDelivery)CrashServices.crashDeliveryService.getValue(), (CrashReportSender)CrashServices.crashReportSender.getValue(), ConfigServices.getConfigService(), SystemServices.getDeviceInfo(), SystemServices.getConnectivityInfo(), (DeviceMetricsService)SystemServices.deviceMetrics.getValue(), (NetworkEventsService)SharedServices.networkEvents.getValue(), (CrashReportOutcomeRecorder)CrashServices.crashReportOutcomeRecorder.getValue(), (AnrDetector)CrashServices.anrDetector.getValue());
            }
            case 21: {
                // Returns the crashHandler holder's value instead of building a new CrashHandler,
                // which is how case 13's inner processor reaches the handler.
                return CrashServices.crashHandler.getValue();
            }
            case 22: {
                // Cases 22 to 28 each pass x1.b(null) to a new device, connectivity, app state,
                // metrics, network availability, screen or key-value service.
                return new DeviceInfoService(x1.b(null));
            }
            case 23: {
                return new ConnectivityInfoService(x1.b(null));
            }
            case 24: {
                return new AppStateInfoService(x1.b(null));
            }
            case 25: {
                return new DeviceMetricsService(x1.b(null));
            }
            case 26: {
                return new AndroidNetworkAvailabilityProvider(x1.b(null));
            }
            case 27: {
                return new ScreenInfoService(x1.b(null));
            }
            case 28: {
                return new KeyValueStoreService(x1.b(null));
            }
            default: {
                // Reached by every id not matched above, including 29 from
                // ServiceRegistry.initConfig; a mistyped id also lands here and returns an
                // InitConfigService without error.
                return new InitConfigService(PersistentTransportProvider.getHttpClient());
            }
        }
    }
}
