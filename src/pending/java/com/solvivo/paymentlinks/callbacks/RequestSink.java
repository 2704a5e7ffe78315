package com.solvivo.paymentlinks.callbacks;

import com.solvivo.paymentlinks.network.HttpRequest;

import unnamed.aj1;
import unnamed.b42;
import unnamed.bc4;

/**
 * Default loading sink. It throws on a null request and otherwise does nothing.
 */
public final class RequestSink extends b42 implements aj1 {
   public static final RequestSink INSTANCE = new RequestSink();

   public RequestSink() {
      super(1);
   }

   @Override
   public final Object invoke(Object request) {
      ((HttpRequest)request).getClass();
      return bc4.a;
   }
}
