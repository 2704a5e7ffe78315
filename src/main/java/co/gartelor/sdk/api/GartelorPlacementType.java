/*
 * Converts placement-type strings to constants and back. Its "reward_hub" and "popup" strings
 * match values in GartelorFeature and GartelorNotificationDisplay, but each lookup returns only
 * its own enum's type.
 */
package co.gartelor.sdk.api;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum GartelorPlacementType {
   REWARD_HUB("reward_hub"),
   POPUP("popup"),
   BANNER("banner");

   @NotNull
   public final String value;

   @NotNull
   public static final co.gartelor.sdk.api.GartelorPlacementType.Companion Companion = new Companion(null);

   /** Companion.fromString, as Kotlin callers name it. */
   @Nullable
   public static GartelorPlacementType fromString(String value) {
      // Delegates to Companion, so both a null input and an unknown string behave as described
      // there.
      return Companion.fromString(value);
   }

   private GartelorPlacementType(String value) {
      this.value = value;
   }

   @NotNull
   public final String getValue() {
      return this.value;
   }

   public static final class Companion {

      @Nullable
      public final GartelorPlacementType fromString(@NotNull String value) {
         // Null input throws NullPointerException before the loop runs.
         value.getClass();
         final GartelorPlacementType[] values = GartelorPlacementType.values();
         for (final GartelorPlacementType units : values) {
            if (Intrinsics.areEqual(units.getValue(), value)) {
               return units;
            }
         }
         // No match gives null; for example, "tray" is a display value and is not a placement.
         return null;
      }

      public Companion(DefaultConstructorMarker marker) {
      }
   }
}
