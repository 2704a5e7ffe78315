/*
 * Static helpers that read and write an AtomicReference, plus a loop that keeps handing its
 * current value to a callback.
 */
package kotlinx.coroutines.internal;

import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

import unnamed.BinaryCallback;

public final class Concurrent_commonKt {
    public static final <T> T getValue(@NotNull AtomicReference<T> atomicReference) {
        return atomicReference.get();
    }

    public static void getValue$annotations(AtomicReference atomicReference) {
    }

    /**
     * Never returns normally: each pass gives action the reference and a fresh read, so leaving
     * requires action to throw.
     */
    public static final <T> void loop(@NotNull AtomicReference<T> atomicReference, @NotNull BinaryCallback action) {
        while (true) {
            action.invoke(atomicReference, getValue(atomicReference));
        }
    }

    public static final <T> void setValue(@NotNull AtomicReference<T> atomicReference, T t) {
        atomicReference.set(t);
    }
}
