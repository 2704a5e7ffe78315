/*
 * Groups the analytics, error, ILRD and bid session services as LazyValue fields, each backed by a
 * ServiceFactory id from 0 to 5 set in the static block. The factories chain through these fields:
 * id 2 reads the listener from id 1, which reads the logger from id 0. Three typed getters cast
 * the getValue results for callers, and the other three fields are read through getValue directly.
 */
package com.moloco.sdk.service_locator;

import com.moloco.sdk.internal.bidsession.BidSessionManager;
import com.moloco.sdk.internal.error.ErrorReporter;
import com.moloco.sdk.internal.services.LifecycleAnalyticsService;

import unnamed.LazyValue;

public abstract class CoreServices {
   public static final LazyValue analyticsLogger;
   public static final LazyValue analyticsListener;
   public static final LazyValue lifecycleAnalytics;

   public static final LazyValue errorReporter;
   public static final LazyValue ilrdProvider;
   public static final LazyValue bidSessionManager;

   public static LifecycleAnalyticsService getLifecycleAnalytics() {
      return (LifecycleAnalyticsService)lifecycleAnalytics.getValue();
   }

   public static BidSessionManager getBidSessionManager() {
      return (BidSessionManager)bidSessionManager.getValue();
   }

   /**
    * The cast holds only while ServiceFactory case 3 returns an ErrorReporter; changing that case
    * makes this getter throw ClassCastException.
    */
   public static ErrorReporter getErrorReporter() {
      return (ErrorReporter)errorReporter.getValue();
   }

   static {
      analyticsLogger = new LazyValue(new ServiceFactory(0));
      analyticsListener = new LazyValue(new ServiceFactory(1));
      lifecycleAnalytics = new LazyValue(new ServiceFactory(2));
      errorReporter = new LazyValue(new ServiceFactory(3));
      ilrdProvider = new LazyValue(new ServiceFactory(4));
      bidSessionManager = new LazyValue(new ServiceFactory(5));
   }
}
