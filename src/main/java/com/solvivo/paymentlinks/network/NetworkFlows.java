/*
 * Maps raw HttpResult values to the ResponseEvent shapes that EventRouter dispatches, and wraps a
 * request in a cold Flow. toResult passes success data through unchanged and converts each error
 * kind to its NetworkFailure counterpart inside a FailureResponse. execute only assembles the
 * flow, so nothing in RequestFlowBlock runs until the flow is collected.
 */
package com.solvivo.paymentlinks.network;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

import kotlin.NoWhenBranchMatchedException;
import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function2;

public abstract class NetworkFlows {
   /**
    * Converts a raw HttpResult into a ResponseEvent. Types other than the four handled here go to
    * NoWhenBranchMatchedException.
    */
   public static final ResponseEvent toResult(HttpResult result) {
      result.getClass();
      NetworkFailure failure;
      if (result instanceof SuccessResult) {
         Object data = ((SuccessResult)result).data;
         return new SuccessResponse(data);
      } else if (result instanceof HttpError) {
         HttpError httpError = (HttpError)result;
         int errCode = httpError.code;
         HttpRequest errRequest = httpError.request;
         // A 500 response is reported as a timeout.
         if (errCode == 500) {
            String errMessage = StringsKt.isBlank(httpError.body) ? "Timeout" : httpError.body;
            failure = new TimeoutError(errRequest, errMessage);
         } else {
            failure = new HttpStatusError(errCode, errRequest, httpError.body);
         }

         return new FailureResponse(failure);
      } else if (result instanceof ParseError) {
         return new FailureResponse(new ParseFailure(((ParseError)result).request, ((ParseError)result).cause, ((ParseError)result).message));
      } else if (result instanceof NetworkError) {
         return new FailureResponse(new ConnectivityError(((NetworkError)result).request, ((NetworkError)result).cause));
      } else {
         throw new NoWhenBranchMatchedException();
      }
   }

   public static final Flow execute(HttpRequest request, Function2 mapper) {
      request.getClass();
      mapper.getClass();
      // flowOn moves the block's work onto the IO dispatcher while the collector keeps its own
      // context.
      return FlowKt.flowOn(FlowKt.flow(new RequestFlowBlock(request, mapper)), Dispatchers.getIO());
   }
}
