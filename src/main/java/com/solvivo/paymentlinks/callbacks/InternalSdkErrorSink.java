package com.solvivo.paymentlinks.callbacks;

import com.solvivo.paymentlinks.models.InternalSdkError;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * Default error sink: accepts an InternalSdkError, does nothing with it and returns Unit. A null
 * argument throws NullPointerException, and any other type throws ClassCastException.
 */
public final class InternalSdkErrorSink extends Lambda implements Function1 {
   public static final InternalSdkErrorSink INSTANCE = new InternalSdkErrorSink();

   public InternalSdkErrorSink() {
      super(1);
   }

   @Override
   public final Object invoke(Object error) {
      ((InternalSdkError)error).getClass();
      return Unit.INSTANCE;
   }
}
