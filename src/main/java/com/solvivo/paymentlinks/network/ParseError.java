package com.solvivo.paymentlinks.network;

import kotlin.jvm.internal.Intrinsics;

/**
 * Result holding a request, a required message and an optional exception cause;
 * NetworkFlows.toResult copies all three into a ParseFailure.
 */
public final class ParseError<T> extends HttpResult<T> {
   public final Exception cause;
   public final String message;
   public final HttpRequest request;

   public ParseError(HttpRequest request, Exception cause, String message) {
      super();
      // Only message and request are null-checked, so cause may be null.
      message.getClass();
      request.getClass();
      this.message = message;
      this.request = request;
      this.cause = cause;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ParseError)) {
         return false;
      } else {
         ParseError that = (ParseError)other;
         if (!Intrinsics.areEqual(this.message, that.message)) {
            return false;
         } else if (!Intrinsics.areEqual(this.request, that.request)) {
            return false;
         } else if (!Intrinsics.areEqual(this.cause, that.cause)) {
            // Exception causes compare by identity unless their class overrides equals; two null
            // causes count as equal.
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public int hashCode() {
      // A null cause adds 0. Example: message hash m, request hash r and no cause give (r + 31m) *
      // 31.
      return (this.cause == null ? 0 : this.cause.hashCode()) + (this.request.hashCode() + this.message.hashCode() * 31) * 31;
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder("ParseError(message=");
      sb.append(this.message);
      sb.append(", request=");
      sb.append(this.request);
      sb.append(", cause=");
      sb.append(this.cause);
      sb.append(')');
      return sb.toString();
   }
}
