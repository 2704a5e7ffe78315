package com.solvivo.paymentlinks.callbacks;

import com.solvivo.paymentlinks.models.InternalSdkError;

import unnamed.aj1;
import unnamed.b42;
import unnamed.bc4;

/**
 * Default error sink. It throws on a null error and does nothing with any other error.
 */
public final class InternalSdkErrorSink extends b42 implements aj1 {
   public static final InternalSdkErrorSink INSTANCE = new InternalSdkErrorSink();

   public InternalSdkErrorSink() {
      super(1);
   }

   @Override
   public final Object invoke(Object error) {
      ((InternalSdkError)error).getClass();
      return bc4.a;
   }
}
