/*
 * Maps feature strings to constants and back: each constant holds its snake_case string in value,
 * and fromString, either the static one or Companion's, walks values() in declaration order and
 * returns the first exact match.
 */
package co.gartelor.sdk.api;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum GartelorFeature {
   LINKING("linking"),
   REWARD_HUB("reward_hub"),
   OFFER("offer"),
   NOTIFICATIONS("notifications");

   @NotNull
   public final String value;

   @NotNull
   public static final co.gartelor.sdk.api.GartelorFeature.Companion Companion = new Companion(null);

   /** Companion.fromString, as Kotlin callers name it. */
   @Nullable
   public static GartelorFeature fromString(String value) {
      // Delegates without its own null check, so a null argument still throws, from
      // Companion.fromString.
      return Companion.fromString(value);
   }

   private GartelorFeature(String value) {
      this.value = value;
   }

   @NotNull
   public final String getValue() {
      return this.value;
   }

   public static final class Companion {

      @Nullable
      public final GartelorFeature fromString(@NotNull String value) {
         // Rejects null with NullPointerException before the scan begins.
         value.getClass();
         final GartelorFeature[] values = GartelorFeature.values();
         for (final GartelorFeature units : values) {
            if (Intrinsics.areEqual(units.getValue(), value)) {
               return units;
            }
         }
         // If no constant matches, the result is null; for example, "reward-hub" with a hyphen
         // fails against "reward_hub".
         return null;
      }

      public Companion(DefaultConstructorMarker marker) {
      }
   }
}
