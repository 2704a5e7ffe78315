/*
 * Failure pairing a request with a required message and an optional Throwable cause, compared,
 * hashed and printed by all three.
 */
package com.solvivo.paymentlinks.network;

import com.solvivo.paymentlinks.common.HashCombiner;

import kotlin.jvm.internal.Intrinsics;

public final class UnknownError extends NetworkFailure {
   public final Throwable cause;
   public final String message;
   public final HttpRequest request;

   public UnknownError(HttpRequest request, String message, Throwable cause) {
      super();
      // Request and message must be non-null; a null cause is accepted and kept.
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
      } else if (!(other instanceof UnknownError)) {
         return false;
      } else {
         UnknownError that = (UnknownError)other;
         if (!Intrinsics.areEqual(this.request, that.request)) {
            return false;
         } else if (!Intrinsics.areEqual(this.message, that.message)) {
            return false;
         } else if (!Intrinsics.areEqual(this.cause, that.cause)) {
            // Throwable causes match by identity unless their class overrides equals; two null
            // causes count as equal.
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public int hashCode() {
      // The request hash times 31 and the message pass through HashCombiner.combineHash before the
      // cause hash is added.
      int result = HashCombiner.combineHash(this.message, this.request.hashCode() * 31, 31);
      int causeHash;
      // A null cause contributes 0, so an error without a cause hashes to the combined request and
      // message value alone.
      if (this.cause == null) {
         causeHash = 0;
      } else {
         causeHash = this.cause.hashCode();
      }

      return result + causeHash;
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder("Unknown(request=");
      sb.append(this.request);
      sb.append(", message=");
      sb.append(this.message);
      sb.append(", cause=");
      sb.append(this.cause);
      sb.append(')');
      return sb.toString();
   }
}
