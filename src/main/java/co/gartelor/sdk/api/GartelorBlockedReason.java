/*
 * Converts blocked-reason strings to enum constants and back: each constant stores its lowercase
 * string in value, and Companion.fromString scans values() for an exact, case-sensitive match.
 */
package co.gartelor.sdk.api;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum GartelorBlockedReason {
   BANNED("banned"),
   REVOKED("revoked"),
   UNKNOWN("unknown");

   @NotNull
   public final String value;

   @NotNull
   public static final co.gartelor.sdk.api.GartelorBlockedReason.Companion Companion = new Companion(null);

   private GartelorBlockedReason(String value) {
      this.value = value;
   }

   @NotNull
   public final String getValue() {
      return this.value;
   }

   public static final class Companion {

      @Nullable
      public final GartelorBlockedReason fromString(@NotNull String value) {
         // Throws NullPointerException on a null argument before any comparison is made.
         value.getClass();
         final GartelorBlockedReason[] values = GartelorBlockedReason.values();
         for (final GartelorBlockedReason units : values) {
            if (Intrinsics.areEqual(units.getValue(), value)) {
               return units;
            }
         }
         // An unmatched string gives null rather than UNKNOWN; for example, "Banned" differs in
         // case from "banned" and so falls through to here.
         return null;
      }

      public Companion(DefaultConstructorMarker marker) {
      }
   }
}
