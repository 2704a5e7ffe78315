/*
 * Result for a response that carried an error status, keeping code, body and request.
 * NetworkFlows.toResult turns it into a TimeoutError when code is 500 and into an HttpStatusError
 * otherwise.
 */
package com.solvivo.paymentlinks.network;

import com.solvivo.paymentlinks.common.HashCombiner;

import kotlin.jvm.internal.Intrinsics;

public final class HttpError<T> extends HttpResult<T> {
   public final String body;
   public final int code;
   public final HttpRequest request;

   public HttpError(int code, HttpRequest request, String body) {
      super();
      // Body and request must be non-null; code is taken as is, with no range check.
      body.getClass();
      request.getClass();
      this.code = code;
      this.body = body;
      this.request = request;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof HttpError)) {
         return false;
      } else {
         HttpError that = (HttpError)other;
         // The int code is compared first, then body, then request, and the first mismatch
         // decides.
         if (this.code != that.code) {
            return false;
         } else if (!Intrinsics.areEqual(this.body, that.body)) {
            return false;
         } else if (!Intrinsics.areEqual(this.request, that.request)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public int hashCode() {
      // The code hash times 31 is passed with body into HashCombiner.combineHash, and the request
      // hash is added to that result.
      return this.request.hashCode() + HashCombiner.combineHash(this.body, Integer.hashCode(this.code) * 31, 31);
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder("HttpError(code=");
      sb.append(this.code);
      sb.append(", body=");
      sb.append(this.body);
      sb.append(", request=");
      sb.append(this.request);
      sb.append(')');
      return sb.toString();
   }
}
