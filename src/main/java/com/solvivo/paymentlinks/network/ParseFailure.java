/*
 * Failure built by NetworkFlows.toResult from a ParseError, carrying the same request, message and
 * optional cause.
 */
package com.solvivo.paymentlinks.network;

import com.solvivo.paymentlinks.common.HashCombiner;

import kotlin.jvm.internal.Intrinsics;

public final class ParseFailure extends NetworkFailure {
   public final Exception cause;
   public final String message;
   public final HttpRequest request;

   public ParseFailure(HttpRequest request, Exception cause, String message) {
      super();
      // Request and message must be non-null; cause is stored as given and may be null.
      request.getClass();
      message.getClass();
      this.request = request;
      this.message = message;
      this.cause = cause;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ParseFailure)) {
         return false;
      } else {
         ParseFailure that = (ParseFailure)other;
         if (!Intrinsics.areEqual(this.request, that.request)) {
            return false;
         } else if (!Intrinsics.areEqual(this.message, that.message)) {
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
      // The request hash times 31 and message go through HashCombiner.combineHash, and a null
      // cause then adds 0.
      return (this.cause == null ? 0 : this.cause.hashCode()) + HashCombiner.combineHash(this.message, this.request.hashCode() * 31, 31);
   }

   @Override
   public String toString() {
      // The label reads "Parse", and fields print in the order request, message, cause.
      StringBuilder sb = new StringBuilder("Parse(request=");
      sb.append(this.request);
      sb.append(", message=");
      sb.append(this.message);
      sb.append(", cause=");
      sb.append(this.cause);
      sb.append(')');
      return sb.toString();
   }
}
