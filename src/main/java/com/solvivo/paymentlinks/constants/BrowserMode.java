/*
 * Lists the browser modes, each tied to the short string kept in value.
 */
package com.solvivo.paymentlinks.constants;

import com.solvivo.paymentlinks.common.BrowserModeSerializerFactory;
import com.solvivo.paymentlinks.common.BrowserModeCompanion;

import kotlinx.serialization.Serializable;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;

@Serializable
public enum BrowserMode {
   BROWSER_MODE_CCT("cct"),
   BROWSER_MODE_TWA("twa"),
   BROWSER_MODE_EXTERNAL("external");

   public final String value;
   public static final BrowserModeCompanion Companion = new BrowserModeCompanion();
   /**
    * Built on first access by BrowserModeSerializerFactory. PUBLICATION mode lets several threads
    * run the factory at once but keeps only the first result.
    */
   public static final Lazy descriptor = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, BrowserModeSerializerFactory.INSTANCE);

   private BrowserMode(String value) {
      this.value = value;
   }
}
