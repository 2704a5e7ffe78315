package com.solvivo.paymentlinks.callbacks;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * Default result sink: ignores its argument, null included, and returns Unit, so successful data
 * is dropped until onResultSink is replaced.
 */
public final class UnitSink extends Lambda implements Function1 {
   public static final UnitSink INSTANCE = new UnitSink();

   public UnitSink() {
      super(1);
   }

   @Override
   public final Object invoke(Object value) {
      return Unit.INSTANCE;
   }
}
