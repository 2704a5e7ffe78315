/*
 * Failure for a request that NetworkFlows.toResult saw answered with code 500. The message is that
 * response's body, or "Timeout" when the body is blank.
 */
package com.solvivo.paymentlinks.network;

import com.solvivo.paymentlinks.checkout.ToStringHelper;

import kotlin.jvm.internal.Intrinsics;

public final class TimeoutError extends NetworkFailure {
   public final String message;
   public final HttpRequest request;

   public TimeoutError(HttpRequest request, String message) {
      super();
      // Both arguments are null-checked before any field is set.
      request.getClass();
      message.getClass();
      this.request = request;
      this.message = message;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof TimeoutError)) {
         return false;
      } else {
         TimeoutError that = (TimeoutError)other;
         if (!Intrinsics.areEqual(this.request, that.request)) {
            return false;
         } else if (!Intrinsics.areEqual(this.message, that.message)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public int hashCode() {
      // Example: message hash m and request hash r give m + 31r.
      return this.message.hashCode() + this.request.hashCode() * 31;
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder("Timeout(request=");
      sb.append(this.request);
      sb.append(", message=");
      // The text is finished through ToStringHelper.appendClosing with the message and ')'.
      return ToStringHelper.appendClosing(sb, this.message, ')');
   }
}
