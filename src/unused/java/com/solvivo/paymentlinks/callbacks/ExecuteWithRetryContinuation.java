/*
 * Continuation for DefaultHttpExecutor.executeWithRetry that keeps the call's executor, request,
 * policy, serializer and labels in public fields between resumptions.
 */
package com.solvivo.paymentlinks.callbacks;

import com.solvivo.paymentlinks.network.HttpRequest;
import com.solvivo.paymentlinks.network.RetryPolicy;

import kotlinx.serialization.KSerializer;

import unnamed.xf0;

public final class ExecuteWithRetryContinuation extends xf0 {
   public DefaultHttpExecutor executor;
   public Object result;
   public int savedLabel;
   public KSerializer serializer;
   public HttpRequest request;
   public RetryPolicy policy;
   public DefaultHttpExecutor retryState;
   public int stateLabel;
   public final DefaultHttpExecutor owner;

   public ExecuteWithRetryContinuation(DefaultHttpExecutor owner, xf0 completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // The value delivered on resume is stored in result before the executor is re-entered.
      this.result = result;
      // Flag the label so the executor resumes from this continuation.
      this.stateLabel |= Integer.MIN_VALUE;
      // The first three arguments are null, and this continuation is passed last. Example: a
      // stateLabel of 1 has become 1 | Integer.MIN_VALUE = -2147483647 by this call.
      return this.owner.executeWithRetry(null, null, null, this);
   }
}
