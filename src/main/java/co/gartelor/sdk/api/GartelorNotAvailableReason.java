/*
 * Translates not-available reasons between their lowercase strings and enum constants, with
 * Companion.fromString doing a linear, case-sensitive search over values().
 */
package co.gartelor.sdk.api;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum GartelorNotAvailableReason {
   HOLDOUT("holdout"),
   DISABLED("disabled"),
   UNKNOWN("unknown");

   @NotNull
   public final String value;

   @NotNull
   public static final co.gartelor.sdk.api.GartelorNotAvailableReason.Companion Companion = new Companion(null);

   private GartelorNotAvailableReason(String value) {
      this.value = value;
   }

   @NotNull
   public final String getValue() {
      return this.value;
   }

   public static final class Companion {

      @Nullable
      public final GartelorNotAvailableReason fromString(@NotNull String value) {
         // A null argument fails here with NullPointerException.
         value.getClass();
         final GartelorNotAvailableReason[] values = GartelorNotAvailableReason.values();
         for (final GartelorNotAvailableReason units : values) {
            if (Intrinsics.areEqual(units.getValue(), value)) {
               return units;
            }
         }
         // An unrecognised string yields null, not UNKNOWN, so a caller who wants UNKNOWN as a
         // fallback must map null itself.
         return null;
      }

      public Companion(DefaultConstructorMarker marker) {
      }
   }
}
