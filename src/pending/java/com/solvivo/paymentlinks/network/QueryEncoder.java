package com.solvivo.paymentlinks.network;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

import unnamed.aj1;
import unnamed.b42;
import unnamed.k30;

/**
 * Turns one String map entry into key=value, with both parts URL-encoded in charset k30.a. For
 * example, key "a b" and value "x&y" give a+b=x%26y.
 */
public final class QueryEncoder extends b42 implements aj1 {
   public static final QueryEncoder INSTANCE = new QueryEncoder();

   public QueryEncoder() {
      super(1);
   }

   @Override
   public final Object invoke(Object item) {
      try {
         Map.Entry entry = (Map.Entry)item;
         String key = (String)entry.getKey();
         String value = (String)entry.getValue();
         Charset charset = k30.a;
         return URLEncoder.encode(key, charset.name()) + "=" + URLEncoder.encode(value, charset.name());
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Rethrows checked exceptions unchanged without declaring them.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
