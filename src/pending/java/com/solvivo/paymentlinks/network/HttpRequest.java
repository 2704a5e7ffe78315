package com.solvivo.paymentlinks.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import com.solvivo.paymentlinks.common.BuildConfig;

import unnamed.b70;
import unnamed.ez3;
import unnamed.k01;
import unnamed.m02;
import unnamed.o42;
import unnamed.xs0;
import unnamed.zq4;

public final class HttpRequest {
   public final String body;
   public final String method;
   public final Map headers;
   public final Map query;
   public final String url;

   /**
    * flags fill defaults. Bit 4 gives empty headers, bit 8 a null body and bit 16 an empty query.
    * After that, method, url, headers and query must be non-null.
    */
   public HttpRequest(String method, String url, Map headers, String body, LinkedHashMap query, int flags) {
      Map queryMap = query;
      Map emptyMap = k01.c;
      if ((flags & 4) != 0) {
         headers = emptyMap;
      }

      if ((flags & 8) != 0) {
         body = null;
      }

      if ((flags & 16) != 0) {
         queryMap = emptyMap;
      }

      method.getClass();
      url.getClass();
      headers.getClass();
      queryMap.getClass();
      this.method = method;
      this.url = url;
      this.headers = headers;
      this.body = body;
      this.query = queryMap;
   }

   /**
    * Adds the query to url and drops entries with a blank key or a null or blank value. For
    * example, url a#f with {k=v, x=""} gives a?k=v#f.
    */
   public final String buildUrl() {
      // With no query entries, url is returned as given.
      if (query.isEmpty()) {
         return this.url;
      } else {
         // Keep only entries whose key and value are not blank.
         ArrayList entries = new ArrayList();
         for (Object item : this.query.entrySet()) {
            Map.Entry entry = (Map.Entry)item;
            if (!ez3.s0((CharSequence)entry.getKey())) {
               String value = (String)entry.getValue();
               if (value != null && !ez3.s0(value)) {
                  entries.add(item);
               }
            }
         }

         String q = b70.v0(entries, "&", null, null, QueryEncoder.INSTANCE, 30);
         // If every entry was dropped, url is returned unchanged.
         if (ez3.s0(q)) {
            return this.url;
         } else {
            // The query goes before any fragment.
            int hashIndex = ez3.p0(this.url, '#', 0, 6);
            return hashIndex >= 0
               ? ez3.Q0(hashIndex, this.url) + "?" + q + this.url.substring(hashIndex)
               : zq4.f('?', this.url, q);
         }
      }
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof HttpRequest)) {
         return false;
      } else {
         HttpRequest that = (HttpRequest)other;
         if (!m02.e(this.method, that.method)) {
            return false;
         } else if (!m02.e(this.url, that.url)) {
            return false;
         } else if (!m02.e(this.headers, that.headers)) {
            return false;
         } else if (!m02.e(this.body, that.body)) {
            return false;
         } else if (!m02.e(this.query, that.query)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public int hashCode() {
      // Hashes the same fields equals compares. A null body counts as 0.
      int result = xs0.a(this.headers, BuildConfig.combineHash(this.url, this.method.hashCode() * 31, 31), 31);
      int bodyHash;
      if (this.body == null) {
         bodyHash = 0;
      } else {
         bodyHash = this.body.hashCode();
      }

      return this.query.hashCode() + (result + bodyHash) * 31;
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder("HttpRequest(method=");
      sb.append(this.method);
      sb.append(", url=");
      sb.append(this.url);
      sb.append(", headers=");
      sb.append(this.headers);
      sb.append(", body=");
      sb.append(this.body);
      sb.append(", query=");
      return o42.p(sb, this.query, ')');
   }
}
