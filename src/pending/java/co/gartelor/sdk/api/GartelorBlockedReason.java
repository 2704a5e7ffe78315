package co.gartelor.sdk.api;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import unnamed.ConstructorMarker;
import unnamed.EqualityChecks;

/**
 * Each reason carries its string form in value.
 */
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

      /**
       * Unmatched strings give null, not UNKNOWN; a null argument throws from getClass() before
       * the search.
       */
      @Nullable
      public final GartelorBlockedReason fromString(@NotNull String value) {
         value.getClass();
         final GartelorBlockedReason[] values = GartelorBlockedReason.values();
         for (final GartelorBlockedReason units : values) {
            if (EqualityChecks.areEqual(units.getValue(), value)) {
               return units;
            }
         }
         return null;
      }

      public Companion(ConstructorMarker marker) {
      }
   }
}
