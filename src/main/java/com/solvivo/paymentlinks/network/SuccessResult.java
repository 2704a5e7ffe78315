package com.solvivo.paymentlinks.network;

/**
 * A 2xx response whose body was decoded into data.
 */
public final class SuccessResult<T> extends HttpResult<T> {
   public final T data;

   public SuccessResult(T data) {
      this.data = data;
   }

   @Override
   public String toString() {
      return "SuccessResult(data=" + this.data + ')';
   }
}
