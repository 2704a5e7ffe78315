/*
 * Exposes the events handler, user tracker provider and events provider as LazyValue fields backed
 * by PlatformServiceFactory ids 16 to 18.
 */
package com.moloco.sdk.service_locator;

import com.moloco.sdk.internal.services.DeviceMetricsService;
import com.moloco.sdk.internal.services.NetworkEventsService;
import com.moloco.sdk.internal.services.NetworkRetryPolicy;
import com.moloco.sdk.internal.services.events.EventsProvider;
import com.moloco.sdk.internal.services.events.EventsTracker;
import com.moloco.sdk.internal.services.proto.ProtoStore;
import com.moloco.sdk.internal.services.usertracker.UserTracker;

import unnamed.LazyValue;

public abstract class EventsServices {
   public static final LazyValue eventsHandler;
   public static final LazyValue userTrackerProvider;
   public static final LazyValue eventsProvider;

   /**
    * Builds a new EventsTracker on every call instead of sharing one, gathering device info, retry
    * policy, connectivity, metrics, user tracker, network events, proto store and events provider
    * from the other holders; ServiceFactory case 0 calls it for each logger it builds.
    */
   public static EventsTracker createEventsTracker() {
      return new EventsTracker(SystemServices.getDeviceInfo(), (NetworkRetryPolicy)NetworkServices.networkRetryPolicy.getValue(), SystemServices.getConnectivityInfo(), (DeviceMetricsService)SystemServices.deviceMetrics.getValue(), (UserTracker)EventsServices.userTrackerProvider.getValue(), (NetworkEventsService)SharedServices.networkEvents.getValue(), (ProtoStore)SharedServices.protoStore.getValue(), (EventsProvider)EventsServices.eventsProvider.getValue());
   }

   static {
      eventsHandler = new LazyValue(new PlatformServiceFactory(16));
      userTrackerProvider = new LazyValue(new PlatformServiceFactory(17));
      eventsProvider = new LazyValue(new PlatformServiceFactory(18));
   }
}
