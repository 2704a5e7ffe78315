/*
 * Holds the bid-response capture service and its handler as LazyValue fields backed by
 * ServiceFactory ids 6 and 7; the handler reads the capture.
 */
package com.moloco.sdk.service_locator;

import unnamed.LazyValue;

public abstract class BidResponseCaptureServices {
   public static final LazyValue bidResponseCapture;
   public static final LazyValue bidResponseCaptureHandler;

   static {
      bidResponseCapture = new LazyValue(new ServiceFactory(6));
      bidResponseCaptureHandler = new LazyValue(new ServiceFactory(7));
   }
}
