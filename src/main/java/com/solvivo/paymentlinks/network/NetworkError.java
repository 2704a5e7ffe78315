/*
 * Result pairing a request with the IOException it failed with; NetworkFlows.toResult copies both
 * into a ConnectivityError.
 */
package com.solvivo.paymentlinks.network;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkError<T> extends HttpResult<T> {
   public final IOException cause;
   public final HttpRequest request;

   public NetworkError(HttpRequest request, IOException cause) {
      super();
      // Both arguments must be non-null; a null throws NullPointerException before any field is
      // set.
      request.getClass();
      cause.getClass();
      this.request = request;
      this.cause = cause;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof NetworkError)) {
         return false;
      } else {
         NetworkError that = (NetworkError)other;
         if (!Intrinsics.areEqual(this.request, that.request)) {
            return false;
         } else if (!Intrinsics.areEqual(this.cause, that.cause)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public int hashCode() {
      // Example: cause hash c and request hash r give c + 31r.
      return this.cause.hashCode() + this.request.hashCode() * 31;
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder("NetworkError(request=");
      sb.append(this.request);
      sb.append(", cause=");
      sb.append(this.cause);
      sb.append(')');
      return sb.toString();
   }
}
