package com.solvivo.paymentlinks.analytics;

import kotlinx.serialization.KSerializer;

/**
 * CrashLog's companion: hands out its hand-written serializer.
 */
public final class CrashLogCompanion {
    public final KSerializer<CrashLog> serializer() {
        return CrashLogSerializer.INSTANCE;
    }
}
