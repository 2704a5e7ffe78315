/*
 * Maps notification display strings to POPUP or TRAY. Unlike the sibling enums, lookup never
 * returns null: unknown or null input falls back to POPUP.
 */
package co.gartelor.sdk.api;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum GartelorNotificationDisplay {
   POPUP("popup"),
   TRAY("tray");

   @NotNull
   public final String value;

   @NotNull
   public static final co.gartelor.sdk.api.GartelorNotificationDisplay.Companion Companion = new Companion(null);

   /** Companion.fromString, as Kotlin callers name it. */
   @NotNull
   public static GartelorNotificationDisplay fromString(String value) {
      // Accepts null, because Companion.fromString has no null check and always returns a
      // constant.
      return Companion.fromString(value);
   }

   private GartelorNotificationDisplay(String value) {
      this.value = value;
   }

   @NotNull
   public final String getValue() {
      return this.value;
   }

   public static final class Companion {

      @NotNull
      public final GartelorNotificationDisplay fromString(@Nullable String value) {
         // Intrinsics.areEqual handles a null argument, and since no value is null, a null input
         // never matches.
         final GartelorNotificationDisplay[] values = GartelorNotificationDisplay.values();
         for (final GartelorNotificationDisplay units : values) {
            if (Intrinsics.areEqual(units.getValue(), value)) {
               return units;
            }
         }
         // Default for everything unmatched; for example, "banner", "Tray" or null each give
         // POPUP.
         return GartelorNotificationDisplay.POPUP;
      }

      public Companion(DefaultConstructorMarker marker) {
      }
   }
}
