package com.solvivo.paymentlinks.constants;

import com.solvivo.paymentlinks.common.SerializerKey;
import com.solvivo.paymentlinks.common.SerializerRegistry;

import kotlinx.serialization.Serializable;

import unnamed.d52;
import unnamed.o52;
import unnamed.re9;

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
   public static final d52 descriptor = re9.o(o52.PUBLICATION, SerializerKey.INSTANCE);

   private BrowserMode(String value) {
      this.value = value;
   }
}
