package com.solvivo.paymentlinks.callbacks;

import com.solvivo.paymentlinks.network.HttpRequest;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * Default loading sink: takes an HttpRequest and returns Unit without using it. Null fails with
 * NullPointerException from getClass, and another type fails with ClassCastException.
 */
public final class RequestSink extends Lambda implements Function1 {
   public static final RequestSink INSTANCE = new RequestSink();

   public RequestSink() {
      super(1);
   }

   @Override
   public final Object invoke(Object request) {
      ((HttpRequest)request).getClass();
      return Unit.INSTANCE;
   }
}
