/*
 * Describes one HTTP call as method, url, headers, an optional body and a query map, and builds
 * the final URL from them. The flags argument picks defaults: bit 4 replaces headers with an empty
 * map, bit 8 clears body, and bit 16 replaces query with an empty map. buildUrl filters the query,
 * URL-encodes it through QueryEncoder and splices it in before any fragment. Equality and hashing
 * cover all five fields.
 */
package com.solvivo.paymentlinks.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import com.solvivo.paymentlinks.common.HashCombiner;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class HttpRequest {
   public final String body;
   public final String method;
   public final Map<String, String> headers;
   /**
    * Raw map; buildUrl casts each value to String, so a value of another type fails there with
    * ClassCastException.
    */
   public final Map query;
   public final String url;

   public HttpRequest(String method, String url, Map headers, String body, LinkedHashMap query, int flags) {
      Map queryMap = query;
      Map emptyMap = MapsKt.emptyMap();
      // Example: flags 12 sets bits 4 and 8, giving empty headers and a null body while the passed
      // query is kept.
      if ((flags & 4) != 0) {
         headers = emptyMap;
      }

      if ((flags & 8) != 0) {
         body = null;
      }

      if ((flags & 16) != 0) {
         queryMap = emptyMap;
      }

      // Checked after the defaults are applied, so a null headers or query argument is accepted
      // when its flag bit is set.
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

   public final String buildUrl() {
      if (query.isEmpty()) {
         return this.url;
      } else {
         // Keep only entries whose key and value are not blank.
         ArrayList entries = new ArrayList();
         for (Object item : this.query.entrySet()) {
            Map.Entry entry = (Map.Entry)item;
            if (!StringsKt.isBlank((CharSequence)entry.getKey())) {
               String value = (String)entry.getValue();
               // A null or blank value drops the entry, so {"k": "", "id": "7"} yields only id=7.
               if (value != null && !StringsKt.isBlank(value)) {
                  entries.add(item);
               }
            }
         }

         // Joins the encoded pairs with '&' and no prefix or suffix. Limit -1 means no truncation,
         // so the "..." marker does not appear.
         String q = CollectionsKt.joinToString(entries, "&", "", "", -1, "...", QueryEncoder.INSTANCE);
         // Reached when no entry survives the filter, since each encoded pair contains '='.
         if (StringsKt.isBlank(q)) {
            return this.url;
         } else {
            // The query goes before any fragment.
            int hashIndex = this.url.indexOf('#');
            // Example: url "/pay#top" with query {"k": "v 1"} gives "/pay?k=v+1#top". Without a
            // '#', the query is appended at the end.
            return hashIndex >= 0
               ? this.url.substring(0, hashIndex) + "?" + q + this.url.substring(hashIndex)
               : this.url + '?' + q;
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
         if (!Intrinsics.areEqual(this.method, that.method)) {
            return false;
         } else if (!Intrinsics.areEqual(this.url, that.url)) {
            return false;
         } else if (!Intrinsics.areEqual(this.headers, that.headers)) {
            return false;
         } else if (!Intrinsics.areEqual(this.body, that.body)) {
            return false;
         } else if (!Intrinsics.areEqual(this.query, that.query)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public int hashCode() {
      int result = (this.headers.hashCode() + HashCombiner.combineHash(this.url, this.method.hashCode() * 31, 31)) * 31;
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
      return sb.append(this.query).append(')').toString();
   }
}
