package com.solvivo.paymentlinks.network;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Charsets;

/**
 * Turns one String map entry into key=value, with both parts URL-encoded in charset Charsets.UTF_8. For
 * example, key "a b" and value "x&y" give a+b=x%26y.
 */
public final class QueryEncoder extends Lambda implements Function1 {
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
         Charset charset = Charsets.UTF_8;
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
