/*
 * Creates the GPP data source eagerly when the class loads, while the GPP store is built through a
 * LazyValue.
 */
package com.moloco.sdk.service_locator;

import com.moloco.sdk.internal.gpp.GppDataSource;

import unnamed.LazyValue;

public abstract class GppServices {
   public static final GppDataSource gppDataSource = new GppDataSource();
   public static final LazyValue gppStore;

   static {
      gppStore = new LazyValue(new PlatformServiceFactory(14));
   }
}
