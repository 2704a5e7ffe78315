/*
 * Holds the network client, retry policy, timeouts and persistent transport as LazyValue fields
 * backed by PlatformServiceFactory ids 10 to 13. The getters cast getValue results; ServiceFactory
 * cases 7 and 17 use getNetworkClient, and case 0 uses getPersistentTransport.
 */
package com.moloco.sdk.service_locator;

import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentTransport;

import unnamed.Continuation2;
import unnamed.LazyValue;

public abstract class NetworkServices {
   public static final LazyValue networkClient;
   public static final LazyValue networkRetryPolicy;
   public static final LazyValue networkTimeouts;
   public static final LazyValue persistentTransport;

   public static Continuation2 getNetworkClient() {
      return (Continuation2)networkClient.getValue();
   }

   public static PersistentTransport getPersistentTransport() {
      return (PersistentTransport)persistentTransport.getValue();
   }

   static {
      networkClient = new LazyValue(new PlatformServiceFactory(10));
      networkRetryPolicy = new LazyValue(new PlatformServiceFactory(11));
      networkTimeouts = new LazyValue(new PlatformServiceFactory(12));
      persistentTransport = new LazyValue(new PlatformServiceFactory(13));
   }
}
