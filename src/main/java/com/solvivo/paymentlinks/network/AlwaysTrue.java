package com.solvivo.paymentlinks.network;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Predicate that returns Boolean.TRUE for any argument, null included. RetryPolicy uses it as
 * pollConsume when flag bit 256 is set.
 */
public final class AlwaysTrue extends Lambda implements Function1 {
   public static final AlwaysTrue INSTANCE = new AlwaysTrue();

   public AlwaysTrue() {
      super(1);
   }

   @Override
   public final Object invoke(Object it) {
      return Boolean.TRUE;
   }
}
