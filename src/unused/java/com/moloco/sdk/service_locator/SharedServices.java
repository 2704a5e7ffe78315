/*
 * Holds the settings, proto store, network events, time source, event sink and session counter
 * services as LazyValue fields backed by PlatformServiceFactory ids 4 to 9, with typed getters for
 * two of them.
 */
package com.moloco.sdk.service_locator;

import com.moloco.sdk.internal.EventSink;
import com.moloco.sdk.internal.services.SdkSettingsService;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdRendererContext;

import io.bidmachine.x1;

import unnamed.LazyValue;

public abstract class SharedServices {
   public static final LazyValue sdkSettings;
   public static final LazyValue protoStore;
   public static final LazyValue networkEvents;
   public static final LazyValue timeSource;
   public static final LazyValue eventSink;
   public static final LazyValue sessionCounter;

   /**
    * Returns a new AdRendererContext built from x1.b(null) on each call, not held in a field like
    * the services.
    */
   public static AdRendererContext createAdRendererContext() {
      return new AdRendererContext(x1.b(null));
   }

   /**
    * ServiceFactory cases 1, 3, 5 and 13 read settings through this getter.
    */
   public static SdkSettingsService getSdkSettings() {
      return (SdkSettingsService)sdkSettings.getValue();
   }

   public static EventSink getEventSink() {
      return (EventSink)eventSink.getValue();
   }

   static {
      sdkSettings = new LazyValue(new PlatformServiceFactory(4));
      protoStore = new LazyValue(new PlatformServiceFactory(5));
      networkEvents = new LazyValue(new PlatformServiceFactory(6));
      timeSource = new LazyValue(new PlatformServiceFactory(7));
      eventSink = new LazyValue(new PlatformServiceFactory(8));
      sessionCounter = new LazyValue(new PlatformServiceFactory(9));
   }
}
