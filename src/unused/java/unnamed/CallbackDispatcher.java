/*
 * A single EventSink whose kind, fixed at construction, selects what invoke does with its argument
 * and the stored target. Most kinds forward to a static helper that takes both the target and the
 * argument. The other kinds format collection or map elements, percent-encode a byte, collect
 * strings, install a plugin, release a handle or complete a job. The target's runtime type must
 * match the cast in its kind's case, or invoke throws ClassCastException.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.ironsource.Ae;
import com.ironsource.Ne;
import com.ironsource.Td;
import com.unity3d.ads.adplayer.AndroidFullscreenWebViewAdPlayer;
import com.unity3d.ads.core.data.datasource.AndroidAppSetIdDataSource;
import com.unity3d.ads.core.data.datasource.CachedFIdDataSource;
import com.unity3d.ads.core.data.datasource.MaxAdRevenueListener;
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository;
import com.unity3d.ads.core.domain.events.AdRevenueObserver;
import com.unity3d.ads.core.domain.events.LifecycleEventObserver;
import com.unity3d.services.core.di.UnityAdsModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.channels.BroadcastKt;
import kotlinx.coroutines.channels.ReceiveChannel;
import kotlinx.coroutines.future.FutureKt;
import kotlinx.coroutines.tasks.TasksKt;
import kotlinx.serialization.ContextualSerializer;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.PolymorphicSerializer;
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.internal.ObjectSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptorKt;
import kotlinx.serialization.internal.TripleSerializer;
import kotlinx.serialization.modules.SerializersModuleCollector;

import org.json.JSONObject;

public final class CallbackDispatcher implements EventSink {
   public final int kind;
   public final Object target;

   /**
    * This constructor fixes kind 14 and keeps only the string value; the source argument is not
    * stored.
    */
   public CallbackDispatcher(StringAttribute source, String target) {
      this.kind = 14;
      this.target = target;
   }

   public CallbackDispatcher(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object invoke(Object obj) {
      // Any kind without its own case, negative ones included, falls to the default branch, which
      // casts the target to a diagnostic event repository and the argument to a throwable.
      switch (this.kind) {
         case 0:
            // The reference comparison stops a collection that contains itself from recursing when
            // printed: that element prints as "(this Collection)".
            if (obj == (CollectionBase) this.target) {
               obj = "(this Collection)";
            } else {
               obj = String.valueOf(obj);
            }
            break;
         case 1:
            MapBase map = (MapBase) this.target;
            Map.Entry entry = (Map.Entry) obj;
            StringBuilder builder = new StringBuilder();
            Object key = entry.getKey();
            // Key and value each get the same self-reference check, so in a map that holds itself
            // as a key with value 1, that entry renders as (this Map)=1 instead of recursing.
            if (key == map) {
               key = "(this Map)";
            } else {
               key = String.valueOf(key);
            }

            StringBuilder keyPart = builder.append(key).append('=');
            Object value = entry.getValue();
            if (value == map) {
               value = "(this Map)";
            } else {
               value = String.valueOf(value);
            }

            obj = keyPart.append(value).toString();
            break;
         case 2:
            // Kinds 2, 4, 6, 7, 13, 19, 26 and the default all receive a Throwable argument
            // alongside the bound target.
            obj = AdRevenueObserver.a((AdRevenueObserver)this.target, (Throwable)obj);
            break;
         case 3:
            obj = AndroidAppSetIdDataSource.b((AndroidAppSetIdDataSource)this.target, (AppSetIdInfo)obj);
            break;
         case 4:
            obj = AndroidFullscreenWebViewAdPlayer.b((AndroidFullscreenWebViewAdPlayer)this.target, (Throwable)obj);
            break;
         case 6:
            obj = BroadcastKt.a((ReceiveChannel)this.target, (Throwable)obj);
            break;
         case 7:
            obj = CachedFIdDataSource.a((CachedFIdDataSource)this.target, (Throwable)obj);
            break;
         case 8:
            // URL-encodes one byte: space as %20, allowed bytes as is, the rest percent-encoded
            StringBuilder encoded = (StringBuilder)this.target;
            Byte boxed = (Byte)obj;
            byte byteValue = boxed;
            // The space test comes first. Membership is then tested on the boxed Byte, so both
            // sets must hold Byte values for a match.
            if (byteValue == 32) {
               encoded.append("%20");
            } else if (!UrlEncoding.alphanumericBytes.contains(boxed) && !UrlEncoding.passThroughBytes.contains(boxed)) {
               encoded.append(UrlEncoding.percentEncode(byteValue));
            } else {
               encoded.append((char)byteValue);
            }

            obj = UnitValue.INSTANCE;
            break;
         case 9:
            obj = ContextualSerializer.a((ContextualSerializer)this.target, (ClassSerialDescriptorBuilder)obj);
            break;
         case 10:
            // The configuration block runs against the client config only for its side effects.
            com.moloco.sdk.internal.http.a configBlock = (com.moloco.sdk.internal.http.a)this.target;
            ClientConfig config = (ClientConfig)obj;
            configBlock.invoke(config);
            obj = UnitValue.INSTANCE;
            break;
         case 11:
            // Each invocation appends one string to the target list, so repeated calls gather
            // items in call order.
            ArrayList list = (ArrayList)this.target;
            String item = (String)obj;
            list.add(item);
            obj = UnitValue.INSTANCE;
            break;
         case 12:
            SessionDataSerializer serializer = (SessionDataSerializer)this.target;
            DataCorruptionException corruption = (DataCorruptionException)obj;
            Log.w("FirebaseSessions", "CorruptionException in session data DataStore", corruption);
            // Corrupt stored session data is replaced rather than rethrown: a freshly generated
            // session, with both other fields null, becomes the value that is read.
            obj = new SessionSnapshot(serializer.sessionGenerator.generateSession(null), null, null);
            break;
         case 13:
            obj = FutureKt.a((CompletableFuture)this.target, (Throwable)obj);
            break;
         case 14:
            String attributeValue = (String)this.target;
            // The value is stored both under StringAttribute.KEY and through
            // StringAttribute.write, and this kind yields null instead of the unit value.
            AttributeWriter writer = (AttributeWriter)obj;
            writer.put(StringAttribute.KEY, attributeValue);
            StringAttribute.write(writer, attributeValue);
            obj = null;
            break;
         case 15:
            KeyedValueProvider plugin = (KeyedValueProvider)this.target;
            Continuation2 client = (Continuation2)obj;
            // computeIfAbsent creates the installed-plugins map on first use, so each later plugin
            // is recorded in the same map.
            RequestContext installed = (RequestContext)client.attributes.computeIfAbsent(PluginKeys.INSTALLED_PLUGINS, new ValueFactory(16));
            Object pluginConfig = client.config.pluginConfigs.get(plugin.getKey());
            // getClass acts as a null check: a plugin with no config entry fails here with
            // NullPointerException before attach runs.
            pluginConfig.getClass();
            // The config is attached first, the result is published to the client, and only then
            // is it recorded under the plugin's key.
            Object prepared = plugin.attach((EventSink)pluginConfig);
            plugin.publish(prepared, client);
            installed.put(plugin.getKey(), prepared);
            obj = UnitValue.INSTANCE;
            break;
         // Kinds 16 and 17 ignore the argument and only release the bound target.
         case 16:
            ((CoroutineScopeRef)this.target).close();
            obj = UnitValue.INSTANCE;
            break;
         case 17:
            ((DisposableHandle)this.target).dispose();
            obj = UnitValue.INSTANCE;
            break;
         case 18:
            JobOwner owner = (JobOwner)this.target;
            Throwable cause = (Throwable)obj;
            CompletableJob job = owner.job;
            // getClass forces a NullPointerException when the owner has no job, before either
            // completion branch runs.
            job.getClass();
            // A null cause means normal completion; any other throwable completes the job
            // exceptionally, with that throwable as the cause.
            if (cause == null) {
               job.complete();
            } else {
               job.completeExceptionally(cause);
            }

            obj = UnitValue.INSTANCE;
            break;
         case 19:
            obj = LifecycleEventObserver.a((LifecycleEventObserver)this.target, (Throwable)obj);
            break;
         case 20:
            obj = MaxAdRevenueListener.a((Bundle)this.target, (String)obj);
            break;
         case 21:
            obj = Ne.j((Ne)this.target, (Ae)obj);
            break;
         case 22:
            obj = ObjectSerializer.a((ObjectSerializer)this.target, (ClassSerialDescriptorBuilder)obj);
            break;
         case 23:
            obj = PluginGeneratedSerialDescriptorKt.a((SerialDescriptor)this.target, (Integer)obj);
            break;
         case 24:
            obj = PolymorphicSerializer.b((PolymorphicSerializer)this.target, (ClassSerialDescriptorBuilder)obj);
            break;
         case 25:
            obj = SerializersModuleCollector.a((KSerializer)this.target, (List)obj);
            break;
         case 26:
            obj = TasksKt.c((CancellationTokenSource)this.target, (Throwable)obj);
            break;
         case 27:
            // Argument order differs here: the incoming string comes first and the target JSON
            // object second.
            obj = Td.a((String)obj, (JSONObject)this.target);
            break;
         case 28:
            obj = TripleSerializer.a((TripleSerializer)this.target, (ClassSerialDescriptorBuilder)obj);
            break;
         default:
            obj = UnityAdsModule.b((DiagnosticEventRepository)this.target, (Throwable)obj);
      }

      // The value left in obj is returned: UnitValue.INSTANCE for the side-effect-only kinds, null
      // for kind 14, and otherwise the helper's result or the formatted string.
      return obj;
   }
}
