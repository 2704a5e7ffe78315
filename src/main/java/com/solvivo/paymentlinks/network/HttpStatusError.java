package com.solvivo.paymentlinks.network;

import com.solvivo.paymentlinks.checkout.ToStringHelper;

import kotlin.jvm.internal.Intrinsics;

/**
 * Failure for an error status other than 500, built by NetworkFlows.toResult from an HttpError
 * with the same request, code and body.
 */
public final class HttpStatusError extends NetworkFailure {
   public final String body;
   public final int code;
   public final HttpRequest request;

   public HttpStatusError(int code, HttpRequest request, String body) {
      super();
      // Request and body are null-checked before assignment, so a null aborts construction.
      request.getClass();
      body.getClass();
      this.request = request;
      this.code = code;
      this.body = body;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof HttpStatusError)) {
         return false;
      } else {
         HttpStatusError that = (HttpStatusError)other;
         // Fields are compared in the order request, code, body, and the first mismatch decides.
         if (!Intrinsics.areEqual(this.request, that.request)) {
            return false;
         } else if (this.code != that.code) {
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
      // Example: body hash b, code 404 and request hash r give b + (404 + 31r) * 31, with int
      // overflow wrapping.
      return this.body.hashCode() + (Integer.hashCode(this.code) + this.request.hashCode() * 31) * 31;
   }

   @Override
   public String toString() {
      // The label reads "Http", not the class name.
      StringBuilder sb = new StringBuilder("Http(request=");
      sb.append(this.request);
      sb.append(", code=");
      sb.append(this.code);
      sb.append(", body=");
      return ToStringHelper.appendClosing(sb, this.body, ')');
   }
}
