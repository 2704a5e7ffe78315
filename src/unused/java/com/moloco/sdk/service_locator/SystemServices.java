/*
 * Holds the device-level services as static LazyValue fields set in the static block below.
 * Callers reach them through getValue or the two typed getters, and ServiceFactory cases 12, 17
 * and 20 read several of these fields while building crash services.
 */
package com.moloco.sdk.service_locator;

import com.moloco.sdk.internal.services.ConnectivityInfoService;
import com.moloco.sdk.internal.services.DeviceInfoService;

import unnamed.LazyValue;

/**
 * Device-level services, built by ServiceFactory cases 22–28 in field order.
 */
public abstract class SystemServices {
   public static final LazyValue deviceInfo;
   public static final LazyValue connectivityInfo;
   public static final LazyValue appStateInfo;
   public static final LazyValue deviceMetrics;
   /**
    * Built by case 26 as an AndroidNetworkAvailabilityProvider. Case 17 binds its
    * isNetworkAvailable method.
    */
   public static final LazyValue networkAvailability;
   public static final LazyValue screenInfo;
   public static final LazyValue keyValueStore;

   /**
    * The cast holds because case 22 builds a DeviceInfoService.
    */
   public static DeviceInfoService getDeviceInfo() {
      return (DeviceInfoService)deviceInfo.getValue();
   }

   /**
    * Case 23 builds a ConnectivityInfoService, which this cast relies on.
    */
   public static ConnectivityInfoService getConnectivityInfo() {
      return (ConnectivityInfoService)connectivityInfo.getValue();
   }

   static {
      // Each id must match its case in ServiceFactory; a wrong id would hand the field a different
      // service type.
      deviceInfo = new LazyValue(new ServiceFactory(22));
      connectivityInfo = new LazyValue(new ServiceFactory(23));
      appStateInfo = new LazyValue(new ServiceFactory(24));
      deviceMetrics = new LazyValue(new ServiceFactory(25));
      networkAvailability = new LazyValue(new ServiceFactory(26));
      screenInfo = new LazyValue(new ServiceFactory(27));
      keyValueStore = new LazyValue(new ServiceFactory(28));
   }
}
