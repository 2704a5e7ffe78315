package com.solvivo.paymentlinks.callbacks;

import com.solvivo.paymentlinks.network.FailureResponse;
import com.solvivo.paymentlinks.network.ProgressResponse;
import com.solvivo.paymentlinks.network.ResponseEvent;
import com.solvivo.paymentlinks.network.SuccessResponse;

import unnamed.aj1;
import unnamed.bc4;
import unnamed.fj1;
import unnamed.hf9;
import unnamed.l14;
import unnamed.vf0;

/**
 * Sends each ResponseEvent to the matching FlowHolder sink: progress goes to onLoadingSink,
 * success to onResultSink and failure to onErrorSink.
 */
public final class EventRouter extends l14 implements fj1 {
   public Object event;
   public final FlowHolder handlers;

   public EventRouter(FlowHolder handlers, vf0 completion) {
      super(2, completion);
      this.handlers = handlers;
   }

   @Override
   public final vf0 create(Object event, vf0 completion) {
      EventRouter e = new EventRouter(this.handlers, completion);
      e.event = event;
      return e;
   }

   @Override
   public final Object invoke(Object event, Object completion) {
      // Each call builds a new router that holds its own event, so one instance can serve many
      // events without sharing state.
      return ((EventRouter)this.create(event, (vf0)completion)).invokeSuspend(bc4.a);
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      hf9.m($result);
      ResponseEvent e = (ResponseEvent)this.event;
      // Event types other than these three reach no sink.
      if (e instanceof ProgressResponse) {
         ((aj1)this.handlers.onLoadingSink).invoke(((ProgressResponse)e).request);
      } else if (e instanceof SuccessResponse) {
         ((aj1)this.handlers.onResultSink).invoke(((SuccessResponse)e).data);
      } else if (e instanceof FailureResponse) {
         ((aj1)this.handlers.onErrorSink).invoke(((FailureResponse)e).error);
      }

      return bc4.a;
   }
}
