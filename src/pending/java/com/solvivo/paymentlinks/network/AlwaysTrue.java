package com.solvivo.paymentlinks.network;

import unnamed.aj1;
import unnamed.b42;

public final class AlwaysTrue extends b42 implements aj1 {
   public static final AlwaysTrue INSTANCE = new AlwaysTrue();

   public AlwaysTrue() {
      super(1);
   }

   @Override
   public final Object invoke(Object it) {
      return Boolean.TRUE;
   }
}
