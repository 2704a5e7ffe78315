/*
 * Holds a status code and a non-null body, and compares and hashes by both.
 */
package com.solvivo.paymentlinks.network;

import com.solvivo.paymentlinks.checkout.ToStringHelper;

import kotlin.jvm.internal.Intrinsics;

public final class HttpResponse {
   public final int code;
   public final String body;

   public HttpResponse(int code, String body) {
      super();
      // A null body throws NullPointerException here; code takes any int, with no range check.
      body.getClass();
      this.code = code;
      this.body = body;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof HttpResponse)) {
         return false;
      } else {
         HttpResponse that = (HttpResponse)other;
         if (this.code != that.code) {
            return false;
         } else if (!Intrinsics.areEqual(this.body, that.body)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public int hashCode() {
      // Example: code 200 and body "ok" hash to "ok".hashCode() plus 6200.
      return this.body.hashCode() + Integer.hashCode(this.code) * 31;
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder("HttpResponse(code=");
      sb.append(this.code);
      sb.append(", body=");
      // The text is finished through ToStringHelper.appendClosing with the body and ')'.
      return ToStringHelper.appendClosing(sb, this.body, ')');
   }
}
