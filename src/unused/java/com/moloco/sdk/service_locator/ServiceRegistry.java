/*
 * Holds the registry singleton, the init-related services and a volatile cached SdkInstance;
 * initConfig uses ServiceFactory id 29, which goes to that factory's default branch.
 */
package com.moloco.sdk.service_locator;

import com.moloco.sdk.internal.SdkInstance;

import unnamed.LazyValue;

public final class ServiceRegistry {
   public static final ServiceRegistry instance = new ServiceRegistry();
   public static final LazyValue initConfig;
   public static final LazyValue initStateProvider;
   public static final LazyValue initTracker;
   public static volatile SdkInstance cachedSdk;

   static {
      initConfig = new LazyValue(new ServiceFactory(29));
      initStateProvider = new LazyValue(new PlatformServiceFactory(0));
      initTracker = new LazyValue(new PlatformServiceFactory(1));
   }
}
