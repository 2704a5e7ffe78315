/*
 * Configures retrying and polling for a request: attempt count, delay, timeouts, whether server
 * errors are retried, whether the network is observed, and two Function1 predicates, pollWhile and
 * pollConsume. The constructor reads a flags bit mask to choose defaults. Equality, hashing and
 * toString cover every resulting field.
 */
package com.solvivo.paymentlinks.network;

import java.util.Set;

import com.solvivo.paymentlinks.polling.NotChargePendingPredicate;
import com.solvivo.paymentlinks.polling.PaymentPendingPredicate;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.SetsKt;

public final class RetryPolicy extends RetryOption {
   public final long timeoutMs;
   public final long networkTimeoutMs;
   public final boolean observeNetwork;
   public final Function1<Object, Boolean> pollConsume;
   public final long delayBetweenMs;
   public final int maxAttempts;
   /**
    * Always the empty set from this constructor; no argument fills it.
    */
   public final Set retryOnCodes;
   public final boolean retryOnServerError;
   public final Function1<Object, Boolean> pollWhile;

   /**
    * In the flags mask, bit 16 turns retryOnServerError off, bit 64 turns observeNetwork off, bit
    * 128 discards pollWhile, and bit 256 replaces pollConsume with AlwaysTrue. Example: flags 144
    * (128 + 16) keeps observeNetwork true, sets retryOnServerError false and pollWhile null, and
    * keeps the given pollConsume.
    */
   public RetryPolicy(int maxAttempts, long delayBetweenMs, long timeoutMs, long networkTimeoutMs, PaymentPendingPredicate pollWhile, NotChargePendingPredicate pollConsume, int flags) {
      super();
      Function1 consume = pollConsume;
      if ((flags & 128) != 0) {
         pollWhile = null;
      }

      if ((flags & 256) != 0) {
         consume = AlwaysTrue.INSTANCE;
      }

      // Runs after the bit 256 default, so a null pollConsume is allowed only when that bit is
      // set. pollWhile is not checked here and may stay null.
      consume.getClass();
      this.maxAttempts = maxAttempts;
      this.delayBetweenMs = delayBetweenMs;
      this.timeoutMs = timeoutMs;
      this.networkTimeoutMs = networkTimeoutMs;
      // A clear bit means true, so flags 0 enables both retryOnServerError and observeNetwork.
      this.retryOnServerError = (flags & 16) == 0;
      this.retryOnCodes = SetsKt.emptySet();
      this.observeNetwork = (flags & 64) == 0;
      this.pollWhile = pollWhile;
      this.pollConsume = consume;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof RetryPolicy)) {
         return false;
      } else {
         RetryPolicy that = (RetryPolicy)other;
         if (this.maxAttempts != that.maxAttempts) {
            return false;
         } else if (this.delayBetweenMs != that.delayBetweenMs) {
            return false;
         } else if (this.timeoutMs != that.timeoutMs) {
            return false;
         } else if (this.networkTimeoutMs != that.networkTimeoutMs) {
            return false;
         } else if (this.retryOnServerError != that.retryOnServerError) {
            return false;
         } else if (!Intrinsics.areEqual(this.retryOnCodes, that.retryOnCodes)) {
            return false;
         } else if (this.observeNetwork != that.observeNetwork) {
            return false;
         } else if (!Intrinsics.areEqual(this.pollWhile, that.pollWhile)) {
            return false;
         } else if (!Intrinsics.areEqual(this.pollConsume, that.pollConsume)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public int hashCode() {
      // Each field is folded in with factor 31 in the same order equals compares them. Booleans
      // count as 1 or 0, and a null pollWhile counts as 0.
      int result = (((Integer.hashCode(this.maxAttempts) * 31 + Long.hashCode(this.delayBetweenMs)) * 31 + Long.hashCode(this.timeoutMs)) * 31 + Long.hashCode(this.networkTimeoutMs)) * 31;
      result = (result + (this.retryOnServerError ? 1 : 0)) * 31;
      result = (this.retryOnCodes.hashCode() + result) * 31;
      result = (result + (this.observeNetwork ? 1 : 0)) * 31;
      result = (result + (this.pollWhile == null ? 0 : this.pollWhile.hashCode())) * 31;
      return this.pollConsume.hashCode() + result;
   }

   @Override
   public String toString() {
      // The label reads "WithRetry", and networkTimeoutMs is printed as networkTimeout.
      StringBuilder sb = new StringBuilder("WithRetry(maxAttempts=");
      sb.append(this.maxAttempts);
      sb.append(", delayBetweenMs=");
      sb.append(this.delayBetweenMs);
      sb.append(", timeoutMs=");
      sb.append(this.timeoutMs);
      sb.append(", networkTimeout=");
      sb.append(this.networkTimeoutMs);
      sb.append(", retryOnServerError=");
      sb.append(this.retryOnServerError);
      sb.append(", retryOnCodes=");
      sb.append(this.retryOnCodes);
      sb.append(", observeNetwork=");
      sb.append(this.observeNetwork);
      sb.append(", pollWhile=");
      sb.append(this.pollWhile);
      sb.append(", pollConsume=");
      sb.append(this.pollConsume);
      sb.append(')');
      return sb.toString();
   }
}
