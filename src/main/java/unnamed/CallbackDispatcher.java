package unnamed;

import com.tapjoy.internal.AppUsageForegroundService;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * One callback type serving many call sites. Kind picks the action in invoke, and target holds the
 * object it was built with. The casts in each case must match the pair passed to the constructor.
 * Only the usage service's case is here; the other cases wait in src/unused/java.
 */
public final class CallbackDispatcher implements Function1 {
   public final int kind;
   public final Object target;

   public CallbackDispatcher(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object invoke(Object obj) {
      switch (this.kind) {
         case 5:
            obj = AppUsageForegroundService.collectUsage((AppUsageForegroundService)this.target, (List)obj);
            break;
      }

      return obj;
   }
}
