/*
 * Bundles many unrelated callbacks and helpers into one class: the int kind set by the constructor
 * decides which behaviour an instance performs, and the untyped fields primary and secondary hold
 * that behaviour's operands, which methods cast back to the types they expect. Interface methods
 * such as handleSuccess, handleFailure and accept switch on kind, while most other methods assume
 * one fixed layout, for example registerConstructor expects the maps of kind 16 and call expects
 * the worker group of kind 26. Used with a holder built for another layout, a method fails at a
 * cast or on a null operand.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.internal.util.zzbo;
import com.google.android.gms.ads.internal.util.zze;
import com.google.android.gms.ads.internal.util.zzs;
import com.google.android.gms.ads.internal.zzt;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.cloudmessaging.UnregisterRequest;
import com.google.android.gms.cloudmessaging.zzd;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ApiMetadata;
import com.google.android.gms.common.api.ComplianceOptions;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.api.internal.ListenerHolders;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.internal.nearby.zzqm;
import com.google.android.gms.nearby.uwb.RangingSessionCallback;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.util.concurrent.ListenableFuture;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class MultiPurposeHolder implements DerivedValueSource, DatabaseTask, NativeAd.OnNativeAdLoadedListener, AdapterInfoSource, AdapterInitializer, SuccessContinuation, CompletionCallback, RemoteCall, OnFailureListener, AsyncWork {

    // Selects which of the behaviours below this instance implements.
    public final int kind;
    /**
     * First operand; its type follows kind, e.g. a HashMap of primitive factories for kind 16, a
     * List for kind 19, a WebView for kind 12, or the claimed applier list for kind 26 once call
     * has run.
     */
    public Object primary;
    /**
     * Second operand, e.g. the second HashMap for kind 16, the worker group for kind 26, or the
     * private value read by buildSigningKey.
     */
    public Object secondary;

    /**
     * Kind 16 starts with two empty factory maps, kind 17 with both operands null, and any other
     * kind with a private copy of SharedConstants.TEMPLATE.
     */
    public MultiPurposeHolder(int i) {
        this.kind = i;
        switch (i) {
            case 16:
                this.primary = new HashMap();
                this.secondary = new HashMap();
                return;
            case 17:
                this.primary = null;
                this.secondary = null;
                return;
            default:
                // Arrays.copyOf returns new arrays of exactly 10 entries, padding a shorter source
                // with zeros and cutting a longer one to its first 10; e.g. a template array of
                // length 4 yields six trailing zeros, and writes to this holder's arrays never
                // reach the template.
                MultiPurposeHolder telemetryLoggerHolder = SharedConstants.TEMPLATE;
                FieldElementTriple remoteConfigsList = (FieldElementTriple) telemetryLoggerHolder.primary;
                FieldElementTriple remoteConfigsListCopy = new FieldElementTriple();
                long[] remoteConfigsListValueIds = (long[]) remoteConfigsList.first;
                remoteConfigsListCopy.first = Arrays.copyOf(remoteConfigsListValueIds, 10);
                long[] remoteConfigsListBooleanValues = (long[]) remoteConfigsList.second;
                remoteConfigsListCopy.second = Arrays.copyOf(remoteConfigsListBooleanValues, 10);
                long[] remoteConfigsListLongValues = (long[]) remoteConfigsList.third;
                remoteConfigsListCopy.third = Arrays.copyOf(remoteConfigsListLongValues, 10);
                this.primary = remoteConfigsListCopy;
                long[] remoteConfigsListServerStatus = (long[]) telemetryLoggerHolder.secondary;
                this.secondary = Arrays.copyOf(remoteConfigsListServerStatus, 10);
                return;
        }
    }

    /**
     * Kind 8: primary holds the adapter holder that setUp initialises and secondary the info that
     * getAdapterInfo returns.
     */
    public MultiPurposeHolder(AdapterSource source, AdapterHolder holder, AdapterInfo info) {
        this.kind = 8;
        this.primary = holder;
        this.secondary = info;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so the compiler accepts this throw
        // and the original throwable propagates unchanged; the RuntimeException return type lets
        // callers write throw rethrow(t) to end a path.
        throw (T) thrown;
    }

    /**
     * Stores the arguments crosswise: obj ends up in secondary and obj2 in primary, with i as the
     * kind.
     */
    public MultiPurposeHolder(Object obj, Object obj2, int i, boolean z) {
        this.kind = i;
        this.primary = obj2;
        this.secondary = obj;
    }

    /**
     * Stores str in secondary and obj2 in primary, the layout that handleSuccess kinds 2 and 5 and
     * onFailure read back.
     */
    public MultiPurposeHolder(Object obj, String str, Object obj2, int i) {
        this.kind = i;
        this.secondary = str;
        this.primary = obj2;
    }

    /**
     * Sets only kind; primary and secondary remain null until a caller assigns them.
     */
    public MultiPurposeHolder(int i, boolean z) {
        this.kind = i;
    }

    /**
     * Kind 3: requireNonNull throws a NullPointerException for a null handler before anything is
     * stored.
     */
    public MultiPurposeHolder(AdIdHandler adIdHandler, LoadCallback listener) {
        this.kind = 3;
        this.primary = listener;
        Objects.requireNonNull(adIdHandler);
        this.secondary = adIdHandler;
    }

    private final void ignoreFailure(Throwable th) {
    }

    private final void ignoreResult(Object obj) {
    }

    @Override
    public void handleFailure(Throwable th) {
        // Kinds 5, and 4 while its flag is off, drop the failure; every kind other than 2 to 5 is
        // treated as an ad-load task failure.
        switch (this.kind) {
            case 2:
                // Kind 2 still builds a response on failure, passing null where handleSuccess
                // passes the result string and no response listener, so the loader's listener
                // receives a response either way.
                AdResponseLoader loader = (AdResponseLoader) this.primary;
                ArrayList adsResponse = loader.responseBuilder.build(loader.requestInfo, loader.requestOptions, false, (String) this.secondary, null, loader.getSignals(), loader.precacheListener, loader.retriesDone);
                loader.adObjListener.onResponse(adsResponse, null);
                return;
            case 3:
                AdIdHandler adIdHandler = (AdIdHandler) this.secondary;
                // getClass() acts as a null check before the task is queued; on both success and
                // failure the handler task is queued ahead of the callback.
                adIdHandler.getClass();
                PolicyHolder.backgroundExecutor.execute(new IndexedTask(adIdHandler, 27));
                ((LoadCallback) this.primary).handleFailure(th);
                return;
            case 4:
                ConfigFlag flag = Flags.OMID_NATIVE_DISPLAY_EXP;
                // The failure is logged only while OMID_NATIVE_DISPLAY_EXP evaluates to true;
                // otherwise it is dropped.
                if (((Boolean) zzba.zzc().a(flag)).booleanValue()) {
                    zzt.zzh().e("omid native display exp", th);
                    return;
                }
                return;
            case 5:
                return;
            default:
                // Records the error and a false success flag before finishing, so the tracker
                // receives the task already marked failed.
                AdLoadTask task = (AdLoadTask) this.secondary;
                task.setError(th);
                task.markSuccess(false);
                ((TaskTracker) this.primary).finish((AdLoadTask) this.secondary);
        }
    }

    @Override
    public void handleSuccess(Object obj) {
        switch (this.kind) {
            case 2:
                String str = (String) this.secondary;
                // The result string fills the slot that handleFailure leaves null, and the
                // loader's response listener is passed on as well.
                String str2 = (String) obj;
                AdResponseLoader loader = (AdResponseLoader) this.primary;
                List signals = loader.getSignals();
                PrecacheListener precacheListener = loader.precacheListener;
                RetryCounter retriesDone = loader.retriesDone;
                ArrayList adsResponse = loader.responseBuilder.build(loader.requestInfo, loader.requestOptions, false, str, str2, signals, precacheListener, retriesDone);
                ResponseListener responseListener = loader.responseListener;
                loader.adObjListener.onResponse(adsResponse, responseListener);
                return;
            case 3:
                AdIdHandler adIdHandler = (AdIdHandler) this.secondary;
                LoadResult result = (LoadResult) obj;
                adIdHandler.getClass();
                PolicyHolder.backgroundExecutor.execute(new IndexedTask(adIdHandler, 27));
                ((LoadCallback) this.primary).handleSuccess(result);
                return;
            case 4:
                // Kind 4 binds the loaded assets into the view held in primary.
                NativeViewController controller = (NativeViewController) this.secondary;
                View view = (View) this.primary;
                NativeAssets assets = (NativeAssets) obj;
                controller.bind(assets, view);
                return;
            case 5:
                ((ScriptHost) obj).invoke((String) this.secondary, (ScriptArgs) this.primary);
                return;
            default:
                return;
        }
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        // Hands the loaded ad to the proxy in primary together with the string stored in
        // secondary.
        NativeAdListenerProxy listener = (NativeAdListenerProxy) this.primary;
        String prefix = (String) this.secondary;
        listener.deliverAd(nativeAd, prefix);
    }

    @Override
    public void setUp(boolean enable, Context context, SetupListener listener) throws SetupException {
        AdapterHolder holder = (AdapterHolder) this.primary;
        try {
            AdapterWrapper wrapper = (AdapterWrapper) holder.wrapper;
            // The enabled flag is set before initialization starts.
            wrapper.setEnabled(enable);
            // Any Throwable from initialize is wrapped in AdapterException, and the outer catch
            // turns that into a SetupException carrying the original cause, so callers only handle
            // SetupException.
            try {
                wrapper.adapter.initialize(new WrappedObject(context));
            } catch (Throwable th) {
                throw new AdapterException(th);
            }
        } catch (AdapterException e) {
            throw new SetupException(e.getCause());
        }
    }

    @Override
    public AdapterInfo getAdapterInfo() {
        return (AdapterInfo) this.secondary;
    }

    @Override
    public void accept(Object obj, Object obj2) throws RemoteException {
        // obj2 is the task completion source for every kind; obj is the client, whose type depends
        // on kind.
        TaskCompletionSource<Void> taskCompletionSource = (TaskCompletionSource) obj2;
        switch (this.kind) {
            // Kind 14 registers the stored listener holder under the stored string, completing the
            // task through the callback.
            case 14: {
                String str = (String) this.secondary;
                ListenerHolder listenerHolder = (ListenerHolder) this.primary;
                ListenerRegistrationClient listenerClient = (ListenerRegistrationClient) obj;
                listenerClient.register(new TaskResultCallback(taskCompletionSource), str, listenerHolder);
                return;
            }
            case 20: {
                CloudMessagingCallbackTarget target = (CloudMessagingCallbackTarget) this.primary;
                UnregisterCallbackStub callbackStub = new UnregisterCallbackStub(target, taskCompletionSource);
                CloudMessagingClient client = (CloudMessagingClient) obj;
                CloudMessagingServiceProxy service = (CloudMessagingServiceProxy) client.getService();
                // The API metadata is derived from compliance options built for the client's
                // context.
                ApiMetadata apiMetadata = ApiMetadata.fromComplianceOptions(ComplianceOptions.newBuilder(client.getContext()).build());
                // The parcel is filled in the order the service reads it: interface token,
                // callback binder, unregister request, then API metadata, before it is sent with
                // transaction code 2.
                Parcel parcel = Parcel.obtain();
                parcel.writeInterfaceToken("com.google.android.gms.cloudmessaging.internal.ICloudMessagingService");
                int initFlag = ParcelHelper.initFlag;
                parcel.writeStrongBinder(callbackStub.asBinder());
                ParcelHelper.writeParcelable(parcel, (UnregisterRequest) this.secondary);
                ParcelHelper.writeParcelable(parcel, apiMetadata);
                service.transact(2, parcel);
                return;
            }
            default: {
                // Any other kind sends a request carrying a status callback with code 1006, then
                // unregisters the ranging listener keyed by the callback and the callback class
                // name under method key 1305.
                UwbClientApi clientApi = (UwbClientApi) this.primary;
                RangingSessionCallback callback = (RangingSessionCallback) this.secondary;
                UwbClient client = (UwbClient) obj;
                UwbStatusCallback statusCallback = new UwbStatusCallback(taskCompletionSource);
                UwbServiceProxy service = (UwbServiceProxy) client.getService();
                zzqm request = new zzqm();
                request.c = statusCallback;
                Parcel parcel = service.obtainParcel();
                NearbyParcelHelper.writeParcelable(parcel, request);
                service.transact(1006, parcel);
                clientApi.doUnregisterEventListener(ListenerHolders.createListenerKey(callback, RangingSessionCallback.class.getName()), 1305);
            }
        }
    }

    /**
     * General form: stores i as kind, obj in primary and obj2 in secondary.
     */
    public MultiPurposeHolder(int i, Object obj, Object obj2) {
        this.kind = i;
        this.primary = obj;
        this.secondary = obj2;
    }

    @Override
    public void onFailure(Exception exc) {
        // An ApiException with status code 8003 is ignored; every other failure reports the string
        // in secondary through the reporter in primary.
        if ((exc instanceof ApiException) && ((ApiException) exc).getStatusCode() == 8003) {
            return;
        }
        FailureReporter reporter = (FailureReporter) this.primary;
        reporter.report((java.lang.String) this.secondary);
    }

    @Override
    public Task runOn(GoogleApi api) {
        // Wraps a remote call carrying the stored snapshot and its metadata change in a write task
        // under method key 6722.
        return api.doWrite(TaskApiCall.builder().run(new IndexedRemoteCall(5, (Snapshot) this.primary, (SnapshotMetadataChange) this.secondary)).setMethodKey(6722).build());
    }

    /**
     * Expects the kind 16 maps. Factories are keyed by key class and primitive class; an equal
     * factory for an existing pair is a no-op, a non-equal one throws GeneralSecurityException,
     * e.g. registering PRIVATE_KEY_CONSTRUCTOR twice succeeds but a different factory for
     * Ed25519PrivateKeyInfo and Ed25519PrivatePrimitive fails.
     */
    public void registerConstructor(PrimitiveFactory factory) throws GeneralSecurityException {
        // A null factory is handed to ErrorLogger.reportError, after which the method returns with
        // the map unchanged.
        if (factory == null) {
            ErrorLogger.reportError("primitive constructor must be non-null");
            return;
        }
        ConstructorIndex index = new ConstructorIndex(factory.keyClass, factory.primitiveClass);
        if (((HashMap) this.primary).containsKey(index)) {
            PrimitiveFactory existing = (PrimitiveFactory) ((HashMap) this.primary).get(index);
            // Equality is tested in both directions so a one-sided equals cannot let a different
            // factory pass as a duplicate.
            if (existing.equals(factory) && factory.equals(existing)) {
                return;
            }
            throw new GeneralSecurityException("Attempt to register non-equal PrimitiveConstructor object for already existing object of type: ".concat(index.toString()));
        }
        ((HashMap) this.primary).put(index, factory);
    }

    /**
     * Uses the kind 12 layout. When the web message listener feature is unsupported, when its
     * classes cannot be loaded, or when registration throws, the client's fallback runs instead.
     */
    public void addWebMessageListener() {
        WebView webView = (WebView) this.primary;
        WebMessageClient client = (WebMessageClient) this.secondary;
        try {
            if (!WebFeatureChecker.isSupported("WEB_MESSAGE_LISTENER")) {
                client.fallback();
                return;
            }
        } catch (NoClassDefFoundError error) {
            client.fallback();
            return;
        }
        try {
            // Removing any listener under the same object name first makes a repeated call replace
            // the earlier registration.
            WebMessageListenerHelper.removeListener(webView, client.getObjectName());
            IndexedCallback callback = new IndexedCallback(this, 27);
            // The allowed-origin set holds the single wildcard entry, and the callback refers back
            // to this holder.
            WebMessageListenerHelper.addListener(webView, client.getObjectName(), new HashSet(Arrays.asList("*")), callback);
        } catch (Exception e) {
            AppLog.warn(e, "Error adding WebView listener");
            client.fallback();
        }
    }

    @Override
    public Task then(Object obj) {
        // Chains the stored read call on the games client after the authentication step; the
        // result is only cast.
        AuthenticationResult authResult = (AuthenticationResult) obj;
        GamesApiClient client = (GamesApiClient) this.primary;
        return client.doRead((TaskApiCall) this.secondary);
    }

    @Override
    public ListenableFuture call() {
        WorkerGroup workers = (WorkerGroup) this.secondary;
        String vars = String.valueOf(workers.name);
        TraceInstrumentation instrumentation = workers.instrumentation;
        String label = "Initialize ".concat(vars);
        instrumentation.getClass();
        TraceSpan span = TraceInstrumentation.beginSpan(label);
        TransformingFuture future;
        try {
            // Under the group lock the first call claims the group's pending appliers and leaves
            // an empty list behind, so each applier is claimed once; storing the list in primary
            // makes a later call reuse it instead of claiming again.
            synchronized (workers.lock) {
                List list = (List) this.primary;
                if (list == null) {
                    list = workers.pendingAppliers;
                    workers.pendingAppliers = Collections.EMPTY_LIST;
                }
                this.primary = list;
            }
            // Results keep the appliers' order, one future per applier.
            ArrayList results = new ArrayList(((List) this.primary).size());
            WorkerGuard guard = new WorkerGuard((WorkerGroup) this.secondary);
            for (Object item : (List) this.primary) {
                WorkerApplier applier = (WorkerApplier) item;
                try {
                    results.add(applier.apply(guard));
                } catch (Exception exc) {
                    results.add(FutureFactory.failed(exc));
                }
            }
            FutureAggregate successfulAsList = FutureAggregate.collect(results);
            // The collected futures are transformed by an indexed function that refers back to
            // this holder, and the span is attached to the resulting future before it closes.
            IndexedFunction function = new IndexedFunction(this, 13);
            future = new TransformingFuture(successfulAsList, true);
            future.transform = new FutureTransformTask(future, function);
            future.start();
            span.attach(future);
        } catch (Throwable th2) {
            // The span is closed on the failure path too; an error from close is added as
            // suppressed so the original throwable is the one that propagates.
            try {
                span.close();
            } catch (Throwable th3) {
                th2.addSuppressed(th3);
            }
            throw th2;
        }
        span.close();
        return future;
    }

    public MultiPurposeHolder(LogSourceConfig telemetryLoggerConfig, SparseArray enabledLogSources) {
        // Kind 22: keeps the config in primary and collects, for every key in its enabled-source
        // array whether the flag is true or false, the matching enrollment adapter from the given
        // map.
        this.kind = 22;
        this.primary = telemetryLoggerConfig;
        SparseBooleanArray enabledLogSourcesFlags = telemetryLoggerConfig.enabledSources;
        SparseArray enabledLoggerEnrollmentAdapters = new SparseArray(enabledLogSourcesFlags.size());
        for (int i = 0; i < enabledLogSourcesFlags.size(); i++) {
            SharedConstants.checkIndex(i, enabledLogSourcesFlags.size());
            int logSource = enabledLogSourcesFlags.keyAt(i);

            EnrollmentAdapter telemetryLoggerEnrollmentAdapter = (EnrollmentAdapter) enabledLogSources.get(logSource);
            // getClass() throws a NullPointerException when a listed source has no adapter, so
            // every key in the array must have one.
            telemetryLoggerEnrollmentAdapter.getClass();
            // Keys are visited in the ascending order SparseBooleanArray keeps, so each append
            // lands at the end; e.g. keys 3 and 7 give the adapter for 3, then 7.
            enabledLoggerEnrollmentAdapters.append(logSource, telemetryLoggerEnrollmentAdapter);
        }
        this.secondary = enabledLoggerEnrollmentAdapters;
    }

    public MultiPurposeHolder(WebView webView, WebMessageClient client) {
        this.kind = 12;
        // A null WebView is reported as fatal and throw null then raises a NullPointerException,
        // so no holder is created.
        if (webView == null) {
            ErrorLogger.reportFatal("WebView is null");
            throw null;
        }
        this.primary = webView;
        this.secondary = client;
    }

    @Override
    public DerivedValue createValue() {
        AtomicInteger counter = CounterHolder.counter;
        DerivedValue asyndhServiceContext = ((DerivedValueSource) this.primary).createValue();
        return new PrefixedDerivedValue(new ByteArrayWrapper((byte[]) this.secondary), ((byte[]) this.secondary).length, asyndhServiceContext);
    }

    public MultiPurposeHolder(WorkerGroup workers) {
        // Kind 26 leaves primary null so the first call claims the group's pending appliers.
        this.kind = 26;
        this.secondary = workers;
    }

    @Override
    public Object execute(Object obj) {
        OfflinePingStore plugin = (OfflinePingStore) this.primary;
        OfflinePing ping = (OfflinePing) this.secondary;
        SQLiteDatabase db = (SQLiteDatabase) obj;
        plugin.getClass();
        ContentValues values = new ContentValues();
        values.put("timestamp", Long.valueOf(ping.timestamp));
        values.put("gws_query_id", (String) ping.gwsQueryId);
        values.put("url", (String) ping.url);
        // event_state is stored one lower than the ping's eventState, e.g. 1 is stored as 0.
        values.put("event_state", Integer.valueOf(ping.eventState - 1));
        db.insert("offline_buffered_pings", null, values);
        zzt.zzc();
        Context context = plugin.context;

        zzbo offlineUtils = zzs.zzC(context);
        // Scheduling is skipped when no helper is returned for the context.
        if (offlineUtils != null) {
            try {
                offlineUtils.zzf(new WrappedObject(context));
            } catch (RemoteException e) {
                zze.zzb("Failed to schedule offline ping sender.", e);
            }
        }
        return null;
    }

    public MultiPurposeHolder(Context context) {
        // Kind 25 keeps the application context instead of the given one, so the holder does not
        // retain a shorter-lived context; a null context stays null.
        this.kind = 25;
        this.primary = context == null ? null : context.getApplicationContext();
    }

    public MultiPurposeHolder(IBinder binder) {
        // Kind 23 picks its operand by the binder's interface descriptor: a platform Messenger
        // goes in primary, the compat descriptor's wrapper in secondary, and the other field is
        // set to null.
        try {
            this.kind = 23;
            String iface = binder.getInterfaceDescriptor();
            if (Objects.equals(iface, "android.os.IMessenger")) {
                this.primary = new Messenger(binder);
                this.secondary = null;
                return;
            }
            if (Objects.equals(iface, "com.google.android.gms.iid.IMessengerCompat")) {
                this.secondary = new zzd(binder);
                this.primary = null;
                return;
            }
            // Any other descriptor is logged and IpcFailure.raise() is called; throw null ensures
            // the constructor never completes normally.
            Log.w("MessengerIpcClient", "Invalid interface descriptor: ".concat(String.valueOf(iface)));
            IpcFailure.raise();
            throw null;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public MultiPurposeHolder(TypeDescriptor descriptor, int[] values) {
        // Kind 13: primary holds the type TypeMapper resolves for the descriptor and secondary the
        // int values as given.
        this.kind = 13;
        this.primary = TypeMapper.lookup(descriptor);
        this.secondary = values;
    }

    /**
     * Under kind 19 a zero capacity gave the immutable Collections.EMPTY_LIST, where add throws
     * UnsupportedOperationException; the same holds for addSecondEntry.
     */
    public void addFirstEntry(ListEntry entry) {
        ((List) this.primary).add(entry);
    }

    public void addSecondEntry(ListEntry entry) {
        ((List) this.secondary).add(entry);
    }

    /**
     * Kind 22: returns the source's flag from the config, false when the source is absent from the
     * array.
     */
    public boolean getBoolean(int i) {
        return ((LogSourceConfig) this.primary).enabledSources.get(i);
    }

    /**
     * Validates a private value by recomputing the public point: the value must lie strictly
     * between 0 and the group order, the curve must be P-256, P-384 or P-521, and the value times
     * the generator must equal the stored public point. Each failed check returns null after a
     * call carrying its message; only a match returns the key pair.
     */
    public EcdsaPrivateKeyInfo buildSigningKey() {
        EcdsaPublicKeyInfo publicKey = (EcdsaPublicKeyInfo) this.primary;
        if (publicKey == null) {
            io.bidmachine.d.c("Cannot build without a ecdsa public key");
            return null;
        }
        EcdsaPrivateValue privateValue = (EcdsaPrivateValue) this.secondary;
        if (privateValue == null) {
            io.bidmachine.d.c("Cannot build without a private value");
            return null;
        }
        BigInteger bigInteger = (BigInteger) privateValue.value;
        ECPoint q = publicKey.publicPoint;
        CurveSpec curveSpec = publicKey.parameters.curve;
        BigInteger order = curveSpec.parameterSpec.getOrder();
        // For group order n, 0 and n are rejected while 1 and n-1 pass.
        if ((bigInteger.signum() <= 0) || (bigInteger.compareTo(order) >= 0)) {
            io.bidmachine.d.c("Invalid private value");
            return null;
        }
        ECParameterSpec spec = curveSpec.parameterSpec;
        if (!EcMath.specEquals(spec, EcMath.SPEC_P256) && !EcMath.specEquals(spec, EcMath.SPEC_P384) && !EcMath.specEquals(spec, EcMath.SPEC_P521)) {
            io.bidmachine.d.c("spec must be NIST P256, P384 or P521");
            return null;
        }
        if (!(bigInteger.signum() == 1)) {
            io.bidmachine.d.c("k must be positive");
            return null;
        }
        if (bigInteger.compareTo(spec.getOrder()) >= 0) {
            io.bidmachine.d.c("k must be smaller than the order of the generator");
            return null;
        }
        EllipticCurve curve = spec.getCurve();

        // The generator must lie on the curve before the ladder uses it.
        EcMath.checkOnCurve(spec.getGenerator(), curve);
        BigInteger curveA = spec.getCurve().getA();
        BigInteger c = EcMath.getModulus(curve);
        // Ladder state: q2 starts at the point at infinity and pairingVariables at the generator
        // G, both in projective form modulo the field modulus c.
        ProjectivePoint q2 = EcMath.toProjective(ECPoint.POINT_INFINITY, c);
        ProjectivePoint pairingVariables = EcMath.toProjective(spec.getGenerator(), c);
        // Montgomery ladder over the bits of the private value.
        for (int x = bigInteger.bitLength(); x >= 0; x--) {
            // Invariant: pairingVariables equals q2 + G. For k = 5 (binary 101, bitLength 3): bit
            // 3 is 0 giving (∞, G), bit 2 is 1 giving (G, 2G), bit 1 is 0 giving (2G, 3G), bit 0
            // is 1 giving (5G, 6G), so q2 ends at 5G.
            if (bigInteger.testBit(x)) {
                q2 = EcMath.addPoints(q2, pairingVariables, curveA, c);
                pairingVariables = EcMath.doublePoint(pairingVariables, curveA, c);
            } else {
                pairingVariables = EcMath.addPoints(q2, pairingVariables, curveA, c);
                q2 = EcMath.doublePoint(q2, curveA, c);
            }
        }
        BigInteger x2 = q2.z;
        // Converts to affine coordinates with x = X/Z² and y = Y/Z³ modulo c; Z = 0 stands for the
        // point at infinity.
        ECPoint point = x2.equals(BigInteger.ZERO) ? ECPoint.POINT_INFINITY : new ECPoint(q2.x.multiply(x2.modInverse(c).multiply(x2.modInverse(c)).mod(c)).mod(c), q2.y.multiply(x2.modInverse(c).multiply(x2.modInverse(c)).mod(c)).multiply(x2.modInverse(c)).mod(c));
        EcMath.checkOnCurve(point, curve);

        // Only an exact match with the stored public point returns the key pair.
        if (point.equals(q)) {
            return new EcdsaPrivateKeyInfo((EcdsaPublicKeyInfo) this.primary, (EcdsaPrivateValue) this.secondary);
        }
        io.bidmachine.d.c("Invalid private value");
        return null;
    }

    /**
     * Hands the two kind 19 lists to EntryLists.
     */
    public EntryLists buildResult() {
        return new EntryLists((List) this.primary, (List) this.secondary);
    }

    public MultiPurposeHolder(int i, int i2) {
        // Kind 19: a zero capacity yields the shared immutable Collections.EMPTY_LIST, so only a
        // nonzero capacity gives a list that addFirstEntry or addSecondEntry can fill.
        this.kind = 19;
        this.primary = (i == 0) ? Collections.EMPTY_LIST : new ArrayList(i);
        this.secondary = (i2 == 0) ? Collections.EMPTY_LIST : new ArrayList(i2);

    }

    public MultiPurposeHolder(PrimitiveRegistry registry) {
        // Kind 16 copies both maps of the registry, so registerConstructor on this holder leaves
        // the registry's maps unchanged.
        this.kind = 16;
        this.primary = new HashMap(registry.constructorEntries);
        this.secondary = new HashMap(registry.secondaryEntries);
    }

    public void dispatchEvent(DispatchedEvent event) {
        // The CopyOnWriteArrayList iterator walks a snapshot, so listeners added or removed during
        // dispatch do not affect this pass.
        Iterator it = ((CopyOnWriteArrayList) this.secondary).iterator();
        while (it.hasNext()) {
            HandlerListener entry = (HandlerListener) it.next();
            IndexedRunnable task = new IndexedRunnable(8, event, entry.listener);

            Handler handler = entry.handler;
            String label = PlatformConstants.LABEL;

            Looper looper = handler.getLooper();
            // Handlers whose looper thread has died are skipped.
            if (!looper.getThread().isAlive()) {
                continue;
            }
            // On the handler's own looper the task runs at once; otherwise it is posted to run on
            // that thread.
            if (looper == Looper.myLooper()) {
                task.run();
            } else {
                handler.post(task);
            }
        }
    }

}
