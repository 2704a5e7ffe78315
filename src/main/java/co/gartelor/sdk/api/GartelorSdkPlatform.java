/*
 * Platform identifiers, each paired with its lowercase string in value; there is no
 * string-to-constant lookup here.
 */
package co.gartelor.sdk.api;

import org.jetbrains.annotations.NotNull;

public enum GartelorSdkPlatform {
   ANDROID("android"),
   UNITY_ANDROID("unity_android");

   @NotNull
   public final String value;

   private GartelorSdkPlatform(String value) {
      this.value = value;
   }

   @NotNull
   public final String getValue() {
      return this.value;
   }
}
