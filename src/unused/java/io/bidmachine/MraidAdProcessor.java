/*
 * Binds a CallbackAdapter to an AdProcessCallback so it can serve as a UnifiedCallback; it adds no
 * members of its own.
 */
package io.bidmachine;

import io.bidmachine.iab.mraid.CallbackAdapter;
import io.bidmachine.unified.UnifiedCallback;

public final class MraidAdProcessor extends CallbackAdapter implements UnifiedCallback {

    public MraidAdProcessor(AdProcessCallback callback) {
        super(callback);
    }
}
