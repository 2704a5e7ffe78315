package com.solvivo.paymentlinks.callbacks;

import kotlinx.coroutines.flow.Flow;

/**
 * Holds the three event callbacks that EventRouter reads. The constructor only null-checks the
 * flow and does not keep it, then fills each field with a sink that ignores its argument.
 */
public final class ResponseSinks {
   public Object onErrorSink;
   public Object onLoadingSink;
   public Object onResultSink;

   public ResponseSinks(Flow flow) {
      flow.getClass();
      this.onLoadingSink = RequestSink.INSTANCE;
      this.onResultSink = UnitSink.INSTANCE;
      this.onErrorSink = InternalSdkErrorSink.INSTANCE;
   }
}
