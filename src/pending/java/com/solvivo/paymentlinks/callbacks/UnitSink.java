package com.solvivo.paymentlinks.callbacks;

import unnamed.aj1;
import unnamed.b42;
import unnamed.bc4;

/**
 * Default result sink. It accepts any value, including null, and ignores it.
 */
public final class UnitSink extends b42 implements aj1 {
   public static final UnitSink INSTANCE = new UnitSink();

   public UnitSink() {
      super(1);
   }

   @Override
   public final Object invoke(Object value) {
      return bc4.a;
   }
}
