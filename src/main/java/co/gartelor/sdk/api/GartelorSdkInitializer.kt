package co.gartelor.sdk.api

import android.content.Context
import kotlinx.coroutines.sync.withLock
import unnamed.AttributionStore
import unnamed.DeviceState
import unnamed.GartelorComponents
import unnamed.IdentifierCollector
import unnamed.IdentifiersOutput
import unnamed.HeaderBuilder

internal class GartelorSdkInitializer(
    private val logger: GartelorLogger,
    private val config: GartelorConfig,
    private val context: Context,
) {
    /**
     * Full initialization pipeline: OS check -> config validation -> store creation
     * -> identifier collection -> instance creation -> controller.initialize().
     *
     * Thread-safety: guarded by [Gartelor.initMutex].
     */
    suspend fun initialize() {
        // Assigned before any check, so the failure paths below also log through this logger.
        // withLock is inline, so each plain `return` inside leaves initialize() and still releases
        // the mutex.
        Gartelor.initMutex.withLock {
            Gartelor.logger = logger
            logger.info("Gartelor.Lifecycle", "Initialization started")

            // Precondition: OS version minimum (API 25).
            if (Gartelor.currentSdkInt < Gartelor.MIN_SUPPORTED_SDK_INT) {
                logger.warning(
                    "Gartelor.Lifecycle",
                    "OS version (API ${Gartelor.currentSdkInt}) below minimum supported (API 25) - feature unavailable on this device",
                )
                Gartelor.invokeOnStatusChanged(
                    GartelorStatus.NotAvailable(GartelorNotAvailableReason.UNKNOWN),
                )
                Gartelor.invokeOnError(
                    GartelorError.InvalidState(
                        "Operation not allowed: OS version below minimum supported (API 25)",
                    ),
                )
                return
            }

            // Validate remaining config fields
            val validationError =
                when {
                    // isBlank also rejects keys made only of whitespace.
                    config.integrationKey.isBlank() -> "integrationKey must not be empty"

                    // Exactly 5 seconds is accepted; 4 is rejected.
                    config.notificationsPollingIntervalSec < 5 -> {
                        "Polling interval must be greater than or equal to 5"
                    }

                    else -> null
                }
            if (validationError != null) {
                logger.error("Gartelor.Lifecycle", "Config validation failed: $validationError")
                Gartelor.invokeOnError(
                    GartelorError.InvalidConfiguration("Invalid SDK configuration: $validationError"),
                )
                return
            }

            // Stores and providers get the application context so they don't hold on to a
            // shorter-lived context.
            val applicationContext = context.applicationContext

            // Create stores
            val sdkPreferencesStore = Gartelor.getOrCreateSdkPreferencesStore(applicationContext)
            val trackingEventsStore = Gartelor.getOrCreateTrackingEventsStore(applicationContext)

            // Create all domain services
            val headerBuilder = HeaderBuilder(config)
            val identifiersProvider =
                IdentifierCollector(
                    applicationContext,
                    sdkPreferencesStore,
                )
            val sdkInfoProvider = AttributionStore(applicationContext, config, logger)

            val identifiersOutput = IdentifiersOutput()
            val sdkInfo = sdkInfoProvider.getInfo()
            // Identifiers are collected before the same-config check, so a repeated call with an
            // unchanged config still runs collection.
            val deviceIds: DeviceState =
                identifiersProvider.collectIdentifiers(config, identifiersOutput, sdkInfo)

            // Step 1: early-return if controller already initialized with same config
            val existingInstance = Gartelor.instance
            // Relies on config equality. With no instance the left side is null and never equals
            // config, so a first call always proceeds.
            if (existingInstance?.config == config) {
                logger.debug("Gartelor.Lifecycle", "initialize() called with same config - ignoring")
                return@withLock
            }

            // Step 2: log instance-swap and shut down the previous instance
            if (existingInstance != null) {
                logger.info("Gartelor.Lifecycle", "Re-initializing with different config")
                // The previous instance is shut down and cleared before the identifier check below,
                // so an empty result leaves no dead instance behind.
                existingInstance.shutdown()
                Gartelor.instance = null
            }

            // Step 3: warn about oversized metadata before creating a new instance
            Gartelor.warnAboutOversizedMeta(config, logger)

            // Step 4: no identifiers available - feature unavailable on this device
            if (deviceIds.isEmpty()) {
                logger.warning(
                    "Gartelor.Lifecycle",
                    "No device or partner identifiers available" +
                        " - feature unavailable on this device",
                )
                Gartelor.invokeOnStatusChanged(
                    GartelorStatus.NotAvailable(GartelorNotAvailableReason.UNKNOWN),
                )
                Gartelor.invokeOnError(
                    GartelorError.InvalidState(
                        "Operation not allowed: No device or partner identifiers available",
                    ),
                )
                return
            }

            // Built only after the old instance is shut down and identifiers are known to be
            // non-empty.
            val newInstance =
                GartelorComponents(
                    context,
                    config,
                    deviceIds,
                    sdkPreferencesStore,
                    trackingEventsStore,
                    headerBuilder,
                    identifiersProvider,
                    sdkInfoProvider,
                ).createController()
            Gartelor.instance = newInstance
            // Reads back the shared field so the controller initialized is the one now stored.
            val controller = Gartelor.instance ?: return
            controller.initialize()
            // The controller's first resolution stores the status without telling the listeners:
            // the status it resolved is published here, once. Disabled is told as an error instead.
            val resolved = controller.status.status
            if (resolved !is GartelorStatus.NotInitialized && resolved !is GartelorStatus.Disabled) {
                Gartelor.invokeOnStatusChanged(resolved)
            }
        }
    }
}
