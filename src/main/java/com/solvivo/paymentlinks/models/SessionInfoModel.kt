package com.solvivo.paymentlinks.models

import com.solvivo.paymentlinks.browser.BrowserEnforcement
import com.solvivo.paymentlinks.constants.BrowserMode
import java.util.UUID

/**
 * Settings and ids of this SDK session; ConfigManager holds the one instance.
 */
internal class SessionInfoModel(
    var traceId: String,
    var engineName: String,
    var engineSdkVersion: String,
    var engineVersion: String? = null,
    var sessionId: String = UUID.randomUUID().toString(),
    var customerId: String = "",
    var isDebugEnabled: Boolean = false,
    var isCheckoutServiceEnabled: Boolean = false,
    var isPortraitLockEnabled: Boolean = false,
    var browserMode: BrowserEnforcement? = null,
    var browserModeType: BrowserMode? = null,
)
