/*
 * Holds the crash and ANR reporting services, each built by ServiceFactory ids 11 and 13 through
 * 20.
 */
package com.moloco.sdk.service_locator;

import unnamed.LazyValue;

public abstract class CrashServices {
   public static final LazyValue crashEndpointConfig;
   public static final LazyValue crashReporter;
   /**
    * Unlike the other fields this is the factory itself, not a LazyValue, so every invoke() reruns
    * case 14 and reads the retry policy from the config as it is at that moment.
    */
   public static final ServiceFactory crashRetryPolicy;
   public static final LazyValue crashReportStore;
   public static final LazyValue crashDeliveryService;
   public static final LazyValue crashReportSender;
   public static final LazyValue crashReportOutcomeRecorder;
   public static final LazyValue anrDetector;
   public static final LazyValue crashHandler;

   static {
      crashEndpointConfig = new LazyValue(new ServiceFactory(11));
      crashReporter = new LazyValue(new ServiceFactory(13));
      crashRetryPolicy = new ServiceFactory(14);
      crashReportStore = new LazyValue(new ServiceFactory(15));
      crashDeliveryService = new LazyValue(new ServiceFactory(16));
      crashReportSender = new LazyValue(new ServiceFactory(17));
      crashReportOutcomeRecorder = new LazyValue(new ServiceFactory(18));
      anrDetector = new LazyValue(new ServiceFactory(19));
      crashHandler = new LazyValue(new ServiceFactory(20));
   }
}
