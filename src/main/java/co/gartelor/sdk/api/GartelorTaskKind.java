/*
 * String constants naming task kinds. The single-word kinds are lowercase, and the multi-word
 * kinds use camelCase.
 */
package co.gartelor.sdk.api;

import org.jetbrains.annotations.NotNull;

public final class GartelorTaskKind {
   @NotNull
   public static final String MAIN = "main";
   @NotNull
   public static final String DAILY = "daily";
   @NotNull
   public static final String PLAY = "play";
   /**
    * Multi-word kinds are camelCase, such as "purchaseBonus", unlike the snake_case values of the
    * enums in this package.
    */
   @NotNull
   public static final String PURCHASE_BONUS = "purchaseBonus";
   @NotNull
   public static final String TIME_LIMITED = "timeLimited";
   @NotNull
   public static final String UNLIMITED = "unlimited";
   @NotNull
   public static final String BURNING = "burning";
   @NotNull
   public static final String BURNING_PURCHASE_BONUS = "burningPurchaseBonus";
   /**
    * A shared instance of the holder; the constants themselves are static and need no instance.
    */
   @NotNull
   public static final co.gartelor.sdk.api.GartelorTaskKind INSTANCE = new GartelorTaskKind();
}
