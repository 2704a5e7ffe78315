/*
 * Holds the bid session provider as a LazyValue; ServiceFactory case 5 reads it to build the
 * BidSessionManager.
 */
package com.moloco.sdk.service_locator;

import unnamed.LazyValue;

public abstract class BidSessionServices {
   public static final LazyValue bidSessionProvider;

   static {
      bidSessionProvider = new LazyValue(new PlatformServiceFactory(15));
   }
}
