/*
 * Routes each response event to one of three callbacks held by a ResponseSinks instance, as a
 * two-argument coroutine lambda. invoke builds a fresh copy bound to the event through create and
 * runs it at once. invokeSuspend checks the event type and calls the matching sink with that
 * event's payload. The sinks are read from handlers at call time, so replacing a field on
 * ResponseSinks changes where later events go.
 */
package com.solvivo.paymentlinks.callbacks;

import com.solvivo.paymentlinks.network.FailureResponse;
import com.solvivo.paymentlinks.network.ProgressResponse;
import com.solvivo.paymentlinks.network.ResponseEvent;
import com.solvivo.paymentlinks.network.SuccessResponse;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;

/**
 * Sends each ResponseEvent to the matching sink of ResponseSinks: progress goes to onLoadingSink,
 * success to onResultSink and failure to onErrorSink.
 */
public final class EventRouter extends SuspendLambda implements Function2<Object, Object, Object> {
   /**
    * The event for this run, set by create; null matches no branch, so no sink is called.
    */
   public Object event;
   public final ResponseSinks handlers;

   public EventRouter(ResponseSinks handlers, Continuation completion) {
      super(2, completion);
      this.handlers = handlers;
   }

   @Override
   public final Continuation create(Object event, Continuation completion) {
      EventRouter e = new EventRouter(this.handlers, completion);
      e.event = event;
      return e;
   }

   @Override
   public final Object invoke(Object event, Object completion) {
      return ((EventRouter)this.create(event, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      // Rethrows if the coroutine was resumed with a failure.
      ResultKt.throwOnFailure($result);
      ResponseEvent e = (ResponseEvent)this.event;
      // Each sink field is cast to Function1 only here, so a value of another type fails with
      // ClassCastException when its event arrives.
      if (e instanceof ProgressResponse) {
         ((Function1)this.handlers.onLoadingSink).invoke(((ProgressResponse)e).request);
      } else if (e instanceof SuccessResponse) {
         ((Function1)this.handlers.onResultSink).invoke(((SuccessResponse)e).data);
      } else if (e instanceof FailureResponse) {
         ((Function1)this.handlers.onErrorSink).invoke(((FailureResponse)e).error);
      }

      return Unit.INSTANCE;
   }
}
