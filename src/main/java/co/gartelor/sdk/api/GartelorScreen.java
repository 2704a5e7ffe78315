/*
 * Maps screen strings to LINKING, REWARD_HUB or OFFER and back, with a case-sensitive linear
 * lookup in Companion.fromString.
 */
package co.gartelor.sdk.api;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum GartelorScreen {
   LINKING("linking"),
   REWARD_HUB("reward_hub"),
   OFFER("offer");

   @NotNull
   public final String value;

   @NotNull
   public static final co.gartelor.sdk.api.GartelorScreen.Companion Companion = new Companion(null);

   private GartelorScreen(String value) {
      this.value = value;
   }

   @NotNull
   public final String getValue() {
      return this.value;
   }

   public static final class Companion {

      @Nullable
      public final GartelorScreen fromString(@NotNull String value) {
         // Throws NullPointerException on null before searching.
         value.getClass();
         final GartelorScreen[] values = GartelorScreen.values();
         for (final GartelorScreen units : values) {
            if (Intrinsics.areEqual(units.getValue(), value)) {
               return units;
            }
         }
         // Unknown strings, such as "notifications", which is a feature but not a screen, return
         // null.
         return null;
      }

      public Companion(DefaultConstructorMarker marker) {
      }
   }
}
