package com.solvivo.paymentlinks.constants;

import com.solvivo.paymentlinks.common.SerializerKey;
import com.solvivo.paymentlinks.common.SerializerRegistry;

import kotlinx.serialization.Serializable;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;

@Serializable
public enum BrowserMode {
   BROWSER_MODE_CCT("cct"),
   BROWSER_MODE_TWA("twa"),
   BROWSER_MODE_EXTERNAL("external");

   /**
    * Text form of each mode. For example, BROWSER_MODE_CCT carries "cct" and BROWSER_MODE_EXTERNAL
    * carries "external".
    */
   public final String value;
   public static final SerializerRegistry Companion = new SerializerRegistry();
   public static final Lazy descriptor = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, SerializerKey.INSTANCE);

   private BrowserMode(String value) {
      this.value = value;
   }
}
