/*
 * Failure carrying a request and the IOException it failed with; NetworkFlows.toResult builds it
 * from a NetworkError.
 */
package com.solvivo.paymentlinks.network;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectivityError extends NetworkFailure {
   public final IOException cause;
   public final HttpRequest request;

   public ConnectivityError(HttpRequest request, IOException cause) {
      super();
      // Both arguments are null-checked before any field is set, so a null fails construction with
      // NullPointerException.
      request.getClass();
      cause.getClass();
      this.request = request;
      this.cause = cause;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ConnectivityError)) {
         return false;
      } else {
         ConnectivityError that = (ConnectivityError)other;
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
      // Uses the same 31-based combination as NetworkError, so a NetworkError and the
      // ConnectivityError made from it hash alike.
      return this.cause.hashCode() + this.request.hashCode() * 31;
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder("Connectivity(request=");
      sb.append(this.request);
      sb.append(", cause=");
      sb.append(this.cause);
      sb.append(')');
      return sb.toString();
   }
}
