/*
 * Formats log messages through the parent formatter and adds a test-mode prefix when the SDK is
 * running in test mode.
 */
package io.bidmachine;

import io.bidmachine.media3.exoplayer.upstream.f;
import io.bidmachine.utils.lazy.LazyValue;

public final class TestModeErrorFormatter extends f {

    public TestModeErrorFormatter(int maxSize) {
        super(maxSize);
    }

    @Override
    public String i(
            Object tag,
            String message,
            LazyValue lazyMessage,
            Throwable throwable
    ) {
        String result = super.i(tag, message, lazyMessage, throwable);
        // The flag is read on every call, so switching test mode affects the next message at once:
        // "msg" becomes "(TEST MODE) msg".
        if (SdkContext.getInstance().testMode) {
            result = "(TEST MODE) ".concat(result);
        }
        return result;
    }
}
