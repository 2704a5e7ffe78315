package co.gartelor.sdk.api;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import unnamed.ConstructorMarker;
import unnamed.EqualityChecks;

/**
 * Each display mode carries its string form in value.
 */
public enum GartelorNotificationDisplay {
   POPUP("popup"),
   TRAY("tray");

   @NotNull
   public final String value;

   @NotNull
   public static final co.gartelor.sdk.api.GartelorNotificationDisplay.Companion Companion = new Companion(null);

   private GartelorNotificationDisplay(String value) {
      this.value = value;
   }

   @NotNull
   public final String getValue() {
      return this.value;
   }

   public static final class Companion {

      /**
       * Unlike the other lookups this accepts null, and both null and unmatched strings fall back
       * to POPUP instead of null.
       */
      @NotNull
      public final GartelorNotificationDisplay fromString(@Nullable String value) {
         final GartelorNotificationDisplay[] values = GartelorNotificationDisplay.values();
         for (final GartelorNotificationDisplay units : values) {
            if (EqualityChecks.areEqual(units.getValue(), value)) {
               return units;
            }
         }
         return GartelorNotificationDisplay.POPUP;
      }

      public Companion(ConstructorMarker marker) {
      }
   }
}
