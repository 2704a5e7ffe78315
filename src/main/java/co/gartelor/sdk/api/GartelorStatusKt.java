/*
 * Comparison helpers for GartelorStatus. isEquivalentTo treats two statuses of the same
 * NotAvailable or Blocked kind that both have reason UNKNOWN as equal whenever their retryable
 * flags agree, and uses equals otherwise. hasRawReasonDriftFrom reports whether two statuses of
 * the same kind carry different raw reason values, so two statuses can be equivalent and still
 * drift.
 */
package co.gartelor.sdk.api;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class GartelorStatusKt {
   public static final boolean isEquivalentTo(@NotNull GartelorStatus status, @NotNull GartelorStatus other) {
      status.getClass();
      other.getClass();
      // Applies only when both sides are NotAvailable; a NotAvailable compared with a Blocked
      // skips both special cases and reaches equals.
      if (status instanceof GartelorStatus.NotAvailable && other instanceof GartelorStatus.NotAvailable) {
         GartelorNotAvailableReason reason = ((GartelorStatus.NotAvailable) status).getReason();
         GartelorNotAvailableReason unknownReason = GartelorNotAvailableReason.UNKNOWN;
         // Example: NotAvailable(UNKNOWN, raw "x", retryable true) and NotAvailable(UNKNOWN, raw
         // "y", retryable true) are equivalent here, since isRetryable is the only field compared.
         if (reason == unknownReason && ((GartelorStatus.NotAvailable) other).getReason() == unknownReason) {
            return ((GartelorStatus.NotAvailable) status).isRetryable() == ((GartelorStatus.NotAvailable) other).isRetryable();
         }
      }

      if (status instanceof GartelorStatus.Blocked && other instanceof GartelorStatus.Blocked) {
         GartelorBlockedReason reason = ((GartelorStatus.Blocked) status).getReason();
         GartelorBlockedReason unknownReason = GartelorBlockedReason.UNKNOWN;
         if (reason == unknownReason && ((GartelorStatus.Blocked) other).getReason() == unknownReason) {
            return ((GartelorStatus.Blocked) status).isRetryable() == ((GartelorStatus.Blocked) other).isRetryable();
         }
      }

      // Reached for mixed kinds, other kinds, or any pair where at least one reason is not
      // UNKNOWN.
      return status.equals(other);
   }

   public static final boolean hasRawReasonDriftFrom(@NotNull GartelorStatus status, @NotNull GartelorStatus other) {
      status.getClass();
      other.getClass();
      if (status instanceof GartelorStatus.NotAvailable && other instanceof GartelorStatus.NotAvailable) {
         // Compares raw reasons with null-tolerant equality, so null against null is no drift,
         // while null against "x" is drift.
         return !Intrinsics.areEqual(((GartelorStatus.NotAvailable) status).getRawReason(), ((GartelorStatus.NotAvailable) other).getRawReason());
      }

      // Mixed kinds, or kinds other than NotAvailable and Blocked, always give false.
      return status instanceof GartelorStatus.Blocked && other instanceof GartelorStatus.Blocked && !Intrinsics.areEqual(((GartelorStatus.Blocked) status).getRawReason(), ((GartelorStatus.Blocked) other).getRawReason());
   }
}
