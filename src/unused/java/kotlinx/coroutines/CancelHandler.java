/*
 * Declares a handler called with the cancellation cause, which may be null. UserSupplied wraps a
 * callback and forwards each call to it.
 */
package kotlinx.coroutines;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import unnamed.UnaryCallback;

public interface CancelHandler extends NotCompleted {

    public final class UserSupplied implements CancelHandler {
        @NotNull
        private final UnaryCallback handler;

        public UserSupplied(@NotNull UnaryCallback handler) {
            this.handler = handler;
        }

        @Override
        public void invoke(@Nullable Throwable th) {
            this.handler.invoke(th);
        }

        @Override
        @NotNull
        public String toString() {
            // Built from the callback's simple class name and this wrapper's hex address, both
            // taken from DebugStringsKt.
            return "CancelHandler.UserSupplied[" + DebugStringsKt.getClassSimpleName(this.handler) + "@"
                    + DebugStringsKt.getHexAddress(this) + "]";
        }
    }

    void invoke(@Nullable Throwable th);
}
