/*
 * Wraps one delegate object behind many interfaces and tags it with an integer kind chosen by the
 * constructor. Several constructors build the delegate themselves: a text view helper, a marked
 * rewindable stream, or a spring spec. The kind-only constructor asks createDelegate, and the
 * boolean constructor leaves the delegate null. Most methods cast delegate to the type they need
 * and forward to it, so callers may only invoke methods that match the delegate they built; any
 * other call throws ClassCastException. Only createInstance branches on kind.
 */
package unnamed

import android.content.res.AssetManager
import android.content.res.Resources
import android.util.Log
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.profileinstaller.ProfileInstallReceiver

import co.gartelor.sdk.api.GartelorMoney
import co.gartelor.sdk.api.GartelorRewardPoints

import com.google.firebase.installations.internal.FidListenerHandle

import java.io.InputStream
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.ArrayDeque
import java.util.Collections
import java.util.EnumMap
import java.util.LinkedHashSet
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/**
 * kind selects the createInstance branch; delegate is mutable and may be null, which build checks
 * explicitly.
 */
class MultiTypeWrapper private constructor(
    val kind: Int,
    var delegate: Any?,
) : ListSorter, PanelMenuCallback, ModelReaderFactory, AssetFetcherSource, ResourceConverter, StreamRewinder, ByteReader,
    FidListenerHandle, ItemRangeListener, CodeEncoder, InstallDiagnostics, InstanceFactory, MenuModeListener, VectorSpec,
    FiniteVectorSpec {
    /**
     * Kind-only construction takes its delegate from createDelegate for the same kind.
     */
    constructor(i: Int) : this(i, createDelegate(i))

    constructor(delegate: Any?, i: Int) : this(i, delegate)

    /**
     * The flag is ignored and delegate starts null.
     */
    constructor(i: Int, z: Boolean) : this(i, null)

    companion object {
        val factoryOne = KindedInfoSource(1)

        val factorySix = LiteKindedSource(6)

        val factoryTwentyFive = ShadedKindedSource(25)


        // Maps a kind to a fresh delegate. 29 gives a LinkedHashSet, 13 an ArrayDeque, 23 an
        // AtomicLong, 26 a CodeWriter and 15 a SourceRegistry. 2 and 3 give composite sources
        // pairing a standard source with the companion factory of the same flavor. Every other
        // kind gets the composite built in the else branch.
        private fun createDelegate(i: Int): Any? {
            val any: Any? = when (i) {
                3 -> {
                    val code = ShadedSchemaRuntime.code
                    val sources = arrayOf<ShadedInfoSource>(
                        ShadedMessageSource.instance,
                        factoryTwentyFive
                    )
                    val composite = ShadedCompositeSource(sources)
                    val charset = ShadedCharsets.defaultCharset
                    composite
                }
                29 -> {
                    LinkedHashSet<Any>()
                }
                26 -> {
                    CodeWriter(0)
                }
                15 -> {
                    SourceRegistry()
                }
                13 -> {
                    ArrayDeque<Any>()
                }
                2 -> {
                    val runtime = LiteSchemaRuntime.instance
                    val sources = arrayOf<LiteInfoSource>(
                        LiteInfoSources.standard,
                        factorySix
                    )
                    val composite = LiteCompositeSource(sources, 28)
                    val charset = LiteCharsets.defaultCharset
                    composite
                }
                23 -> {
                    AtomicLong()
                }
                else -> {
                    val runtime = SchemaRuntime.instance
                    // The descriptor-based source is looked up reflectively so that its absence is
                    // tolerated: any exception, such as ClassNotFoundException, falls back to
                    // factoryOne.
                    val infoSource: MessageInfoSource = try {
                        val cls =
                            Class.forName("androidx.datastore.preferences.protobuf.DescriptorMessageInfoFactory")
                        val getInstanceMethod = cls.getDeclaredMethod("getInstance")
                        getInstanceMethod.invoke(null) as MessageInfoSource
                    } catch (e: Exception) {
                        factoryOne
                    }
                    // The array holds the standard source first, then the reflective or fallback
                    // source.
                    val composite = CompositeInfoSource()
                    composite.sources = arrayOf<MessageInfoSource>(
                        KindedInfoSource.standard,
                        infoSource
                    )
                    val charset = ProtoCharsets.defaultCharset
                    composite
                }
            }
            return any
        }

        // With a vector, the specs wrap amount and vector directly; without one, a shared specs
        // object holds a spring curve built from amount.
        private fun createSpringSpec(amount: Float, vector: AnimVector?): FloatVectorSpec {
            val specs: FloatAnimSpecs
            if (vector != null) {
                specs = VectorBackedSpecs(amount, vector)
            } else {
                val shared = SharedFloatSpecs()
                specs = shared
                shared.spec = SpringCurve(amount, 0.01f)
            }
            return FloatVectorSpec(specs)
        }
    }

    constructor(view: TextView) : this(14, TextViewHelper(view))

    /**
     * The stream is marked at construction with a read limit of 5 * 1024 * 1024 = 5,242,880 bytes,
     * so that resetAndReturn can rewind to this position.
     */
    constructor(
        stream: InputStream,
        pool: BufferPool,
    ) : this(19, RewindableStream(stream, pool).apply { mark(5 * 1_024 * 1_024) })

    constructor(amount: Float, vector: AnimVector?) : this(27, createSpringSpec(amount, vector))

    /**
     * Kind 9 treats delegate as a Class and hands it to InstanceAllocator; every other kind treats
     * delegate as a Constructor and calls it with no arguments.
     */
    override fun createInstance(): Any? =
        when (kind) {
            9 -> {
                val type = delegate as Class<*>
                try {
                    InstanceAllocator.instance.allocate(type)
                } catch (e: Exception) {
                    // Any allocation failure is rethrown as a RuntimeException that keeps the
                    // original as its cause.
                    throw RuntimeException(
                        "Unable to create instance of " + type + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                        e
                    )
                }
            }
            else -> {
                val instantiateMethod =
                    delegate as Constructor<*>
                var instantiate: Any? = null
                try {
                    instantiate = instantiateMethod.newInstance()
                } catch (e: InstantiationException) {
                    ReflectionFailures.raiseJoined(
                        "Failed to invoke constructor '",
                        ReflectionDescriber.describe(instantiateMethod),
                        "' with no args",
                        e
                    )
                } catch (e: InvocationTargetException) {
                    // The wrapped cause, which is what the constructor itself threw, is reported
                    // instead of the reflective wrapper.
                    ReflectionFailures.raise(
                        "Failed to invoke constructor '" + ReflectionDescriber.describe(instantiateMethod) + "' with no args",
                        e.cause
                    )
                } catch (e: IllegalAccessException) {
                    val accessSupport = ReflectionDescriber.accessSupport
                    ReflectionFailures.raise(
                        "Unexpected IllegalAccessException occurred (Gson 2.10.1). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                        e
                    )
                }
                instantiate
            }
        }

    override fun logCompressed() {
        Log.d(
            "ProfileInstaller",
            "DIAGNOSTIC_PROFILE_IS_COMPRESSED"
        )
    }

    /**
     * Codes 1 to 8, 10 and 11 map to result names; any other code, 9 included, logs an empty
     * message. After logging, the code is passed on to the delegate receiver.
     */
    override fun onInstallResult(code: Int, e: Any?) {
        var result: String? = null
        result =
            when (code) {
                1 -> "RESULT_INSTALL_SUCCESS"
                2 -> "RESULT_ALREADY_INSTALLED"
                3 -> "RESULT_UNSUPPORTED_ART_VERSION"
                4 -> "RESULT_NOT_WRITABLE"
                5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
                7 -> "RESULT_IO_EXCEPTION"
                8 -> "RESULT_PARSE_EXCEPTION"
                10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
                else -> ""
            }
        // Only results 6, 7 and 8 are logged as errors with e attached; in that branch e must be
        // null or a Throwable, or the cast throws.
        if (code == 6 ||
            code == 7 ||
            code == 8
        ) {
            Log.e(
                "ProfileInstaller",
                result,
                e as Throwable?
            )
        } else {
            Log.d("ProfileInstaller", result)
        }
        (delegate as ProfileInstallReceiver).setResultCode(code)
    }

    /**
     * The factory argument is unused; the reader receives the delegate AssetManager and this
     * wrapper.
     */
    override fun newAssetReader(factory: FloatVectorSpec): ModelReader =
        AssetModelReader(0, delegate as AssetManager, this)

    override fun release() = (delegate as RewindableStream).release()

    /**
     * Rewinds the delegate stream to its mark and returns the same stream object.
     */
    override fun resetAndReturn(): Any? {
        val stream = delegate as RewindableStream
        stream.reset()
        return stream
    }

    /**
     * Returns how many bytes were actually skipped, and a negative count skips nothing. Example:
     * count 10, where skip returns 4, then 0 twice with single-byte reads succeeding, then 0 with
     * read at end. remaining goes 10, 6, 5, 4, the end of stream breaks the loop, and the method
     * returns 6.
     */
    override fun skip(count: Long): Long {
        val `in` = delegate as java.io.InputStream
        if (count < 0) {
            return 0
        }
        var remaining: Long = count
        while (remaining > 0) {
            val skipped: Long = `in`.skip(remaining)
            if (skipped <= 0) {
                // In case the stream is at or near its end, the `skip` call will return 0, so we
                // try reading a single byte to be able to determine if the stream is over.
                if (`in`.read() == -1) {
                    break
                } else {
                    remaining--
                }
            } else {
                remaining -= skipped
            }
        }
        return count - remaining
    }

    @Throws(
        java.io.IOException::class
    )
    /**
     * Reads one byte, so the result is 0..255; end of stream throws StreamEndException instead of
     * yielding -1.
     */
    override fun readShort(): Short {
        val read = (delegate as java.io.InputStream).read()
        if (read == -1) {
            throw StreamEndException()
        }
        return read.toShort()
    }


    @Throws(
        java.io.IOException::class
    )
    /**
     * Combines two single-byte reads big-endian, because the left read runs first: bytes 0x01 then
     * 0x02 give (1 shl 8) or 2 = 258.
     */
    override fun readUnsignedShort(): Int {
        return readShort().toInt() shl 8 or readShort().toInt()
    }

    /**
     * Shrinks the delegate's size and shifts its transform. Width loses rotation + translateX and
     * height loses degree + translateY. Example: size 100x50 with translate (10, 5), rotation 20
     * and degree 5 becomes 70x40, and the transform moves by (10, 5).
     */
    fun setBounds(
        translateX: Float,
        translateY: Float,
        rotation: Float,
        degree: Float,
    ): Unit {
        val attributes =
            delegate as DrawState
        val rotate =
            attributes.getTransform()
        val bounds =
            SizeFactory.pack(
                PackedSize.width(
                    attributes.getSize()
                ) - (rotation + translateX),
                PackedSize.height(
                    attributes.getSize()
                ) - (degree + translateY)
            )
        // Size and transform change only when both new dimensions are non-negative; otherwise
        // neither is touched and Failures.illegalArgument is called.
        if (PackedSize.width(bounds) >= 0f && PackedSize.height(bounds) >= 0f) {
            attributes.setSize(
                bounds
            )
            rotate.translate(
                translateX,
                translateY
            )
            return
        }
        Failures.illegalArgument(
            "Width and height must be greater than or equal to zero"
        )
    }

    @Throws(
        java.io.IOException::class
    )
    /**
     * Loops because a single read may return fewer bytes than requested. The result is below len
     * only when the stream ended: with len 8, reads of 5 then -1 return 5. A len of 0 returns 0
     * without reading. Only an end reached before any byte was read throws.
     */
    override fun readFully(len: Int, buffer: ByteArray): Int {
        var totalRead = 0
        var lastRead = 0

        while (totalRead < len) {
            lastRead = (delegate as java.io.InputStream).read(buffer, totalRead, len - totalRead)
            if (lastRead == -1) {
                break
            }
            totalRead += lastRead
        }

        // In the event that we have read to the end of file in the last call to `read`.
        if (totalRead == 0 && lastRead == -1) {
            throw StreamEndException()
        }

        return totalRead
    }

    /**
     * The three interpolation methods and computeDelta pass their arguments unchanged to the
     * delegate FloatVectorSpec built by the float-and-vector constructor.
     */
    override fun interpolate(
        startWeight: AnimVector,
        endWeight: AnimVector,
        fraction: AnimVector,
    ): AnimVector =
        (delegate as FloatVectorSpec).interpolate(
            startWeight,
            endWeight,
            fraction
        )

    override fun interpolateAt(
        index: Long,
        startWeight: AnimVector,
        endWeight: AnimVector,
        attributes: AnimVector,
    ): AnimVector =
        (delegate as FloatVectorSpec).interpolateAt(
            index,
            startWeight,
            endWeight,
            attributes
        )

    override fun interpolateWithTime(
        index: Long,
        startWeight: AnimVector,
        endWeight: AnimVector,
        attributes: AnimVector,
    ): AnimVector =
        (delegate as FloatVectorSpec).interpolateWithTime(
            index,
            startWeight,
            endWeight,
            attributes
        )

    override fun isDisabled(): Boolean {
        val animationCurves = delegate as FloatVectorSpec
        return false
    }

    /**
     * Each range callback is forwarded to the delegate adapter's matching notify method with the
     * same positions and counts.
     */
    override fun onChanged(
        position: Int,
        itemCount: Int,
        payload: Any?,
    ) = (delegate as ItemListAdapter).notifyItemRangeChanged(position, itemCount, payload)

    override fun onInserted(
        position: Int,
        itemCount: Int,
    ) = (delegate as ItemListAdapter).notifyItemRangeInserted(position, itemCount)

    override fun onMoved(
        fromPosition: Int,
        toPosition: Int,
    ) = (delegate as ItemListAdapter).notifyItemMoved(fromPosition, toPosition)

    override fun onRemoved(
        position: Int,
        itemCount: Int,
    ) = (delegate as ItemListAdapter).notifyItemRangeRemoved(position, itemCount)

    /**
     * Translates the transform only; unlike setBounds, the size is left alone.
     */
    fun setPosition(x: Float, tx: Float) = (delegate as DrawState).getTransform().translate(x, tx)

    /**
     * Sorts the given list in place with the delegate comparator and returns that same list; the
     * argument must be a MutableList.
     */
    @Suppress("UNCHECKED_CAST")
    override fun apply(list: Any?): Any? {
        val items = list as MutableList<Any?>
        Collections.sort(
            items,
            delegate as ComparatorByIndex
        )
        return items
    }

    override fun computeDelta(
        startWeight: AnimVector,
        endWeight: AnimVector,
        fraction: AnimVector,
    ): Long = (delegate as FloatVectorSpec).computeDelta(startWeight, endWeight, fraction)

    /**
     * Uses the assetManager argument, not the delegate.
     */
    override fun openAsset(
        fileName: String,
        assetManager: AssetManager,
    ): AssetFetch = AssetStreamFetch(assetManager, fileName, 1)

    /**
     * Normalizes reward points built from the payload. The USD amount is relabeled with currency
     * "USD". The player-currency amount is kept only if its currency is in
     * SupportedCurrencies.codes; otherwise it is replaced by that USD amount. When the resulting
     * player currency differs from the payload's player currency, that code is added to the
     * delegate LinkedHashSet, which ignores repeats. For example, an unsupported non-USD currency
     * ends with both amounts in USD and its code recorded once.
     */
    @Suppress("UNCHECKED_CAST")
    fun convertRewards(
        rewards: RewardPayload,
    ): GartelorRewardPoints {
        val currency: GartelorMoney = rewards.playerMoney
        val points =
            GartelorRewardPoints(rewards.amount, currency, rewards.usdMoney)
        val supported = SupportedCurrencies.codes
        val convertRewards =
            points.inUsd.copy(
                currency = "USD"
            )
        val converted =
            points.copy(
                inPlayerCurrency = if (supported.contains(
                        points.inPlayerCurrency.currency
                    )
                ) points.inPlayerCurrency else convertRewards,
                inUsd = convertRewards
            )
        if (converted.inPlayerCurrency.currency != currency.currency) {
            (delegate as LinkedHashSet<Any?>).add(currency.currency)
        }
        return converted
    }

    /**
     * Registers the source in the delegate registry and hands the registration result to
     * ResultSink.
     */
    fun addItem(source: ShadedMessageSource) {
        ResultSink.accept((delegate as SourceRegistry).register(source))
    }

    /**
     * Only format 15 is accepted: contents get a leading "0" and are encoded as format 8 by the
     * delegate writer, so "123" is passed on as "0123". Any other format goes to
     * Failures.illegalArgument, after which null is returned.
     */
    override fun encodeUpc(contents: String?, format: Int, hints: EnumMap<*, *>?): BitGrid? {

            if (format == 15) {
                // Pad with a leading zero and encode as format 8
                return (delegate as CodeWriter).encodeUpc("0" + contents, 8, hints)
            }
            Failures.illegalArgument(
                "Can only encode UPC-A, but got " + BarcodeFormats.nameOf(
                    format
                )
            )

        return null
    }

    /**
     * Unless an overflow presenter exists and its overflow is showing, each listener, which must
     * be a MenuListenerAdapter, has its target prepare the menu. The menu relay, if present, is
     * notified either way.
     */
    @Suppress("UNCHECKED_CAST")
    override fun dispatchMenuUpdate(params: MenuModel) {
        (delegate as Toolbar).let {
            val actionMenuPresenter: OverflowPresenter? = it.c.v
            if (actionMenuPresenter == null || !actionMenuPresenter.isOverflowShowing()) {
                for (listener in it.I.b as CopyOnWriteArrayList<MenuListener>) {
                    val menuPresenter = (listener as MenuListenerAdapter).target
                    menuPresenter.prepareMenu(params)
                }
            }
            val exp2HostMenuViewPresenter: MenuModeRelay? = it.Q
            exp2HostMenuViewPresenter?.dispatchMenuUpdate(params)
        }
    }

    /**
     * Finds the panel whose menu is the root of menu, or menu itself when it is its own root. For
     * a submenu, the panel-closed notification is sent with the panel's feature id and the panel
     * is closed with true. For a root menu, the panel is closed with closeAll. No match, or null
     * panels, does nothing.
     */
    override fun updateMenu(menu: MenuModel, closeAll: Boolean) {
        val host = delegate as PanelMenuHost
        val menuBuilder = menu.getRoot()
        val menuHost: Boolean = (menuBuilder !== menu)
        val menuBuilderOrThis = if (menuHost) menuBuilder else menu
        var menuState: PanelState? = null
        val panels = host.panels
        val count = panels?.size ?: 0
        for (index in 0 until count) {
            val candidate = panels!![index]
            if (candidate != null && candidate.menu === menuBuilderOrThis) {
                menuState = candidate
                break
            }
        }
        if (menuState != null) {
            if (menuHost) {
                val currentMenuInfo = menuState.featureId
                host.notifyPanelClosed(currentMenuInfo, menuState, menuBuilder)
                host.closePanel(menuState, true)
            } else {
                host.closePanel(menuState, closeAll)
            }
        }
    }

    override fun onMenuItemClicked(menu: MenuModel, item: MenuItem): Boolean {
        return false
    }

    /**
     * Forwards only the opening of a root menu, and only while panels are enabled, a window
     * callback exists and callbacks are not suppressed. Returns true in every case.
     */
    override fun onMenuOpened(menu: MenuModel): Boolean {
        val host = delegate as PanelMenuHost
        if (menu === menu.getRoot() && host.panelsEnabled) {
            val appCompatDelegate = host.window.callback
            if (appCompatDelegate != null && !host.callbacksSuppressed) {
                appCompatDelegate.onMenuOpened(
                    108,
                    menu
                )
            }
        }
        return true
    }

    /**
     * A null resource yields null; otherwise the resource is wrapped in a LazyDrawableResource
     * together with the delegate Resources.
     */
    override fun wrapDrawable(resource: DataResource?, options: DecodeOptions?): DataResource? {
        val resources = delegate as Resources
        if (resource == null) {
            return null
        }
        return LazyDrawableResource(resources, resource)
    }

    /**
     * Wires a ServiceGraph from the delegate module, which must be set or IllegalStateException is
     * thrown.
     */
    fun build(): ServiceGraph {
        val module = delegate as GraphModule?
        if (module == null) {
            throw IllegalStateException(GraphModule::class.java.canonicalName + " must be set")
        }
        val graph = ServiceGraph(0)
        // The three module providers are assigned first because the linked factories below take
        // them as inputs, mostly read back from graph fields; the casts fail if those fields are
        // unset or of another type.
        graph.moduleProviderZero = CachingProvider.wrap(ModuleFactory(module, 0))
        val moduleProviderTwo = CachingProvider.wrap(ModuleFactory(module, 2))
        graph.moduleProviderTwo = moduleProviderTwo
        val moduleFactoryOne = ModuleFactory(module, 1)
        graph.moduleFactoryOne = moduleFactoryOne
        val providerZero = graph.moduleProviderZero as CachedProvider
        // The four linked providers share the same three inputs and differ only in the final index
        // (3, 2, 0, 1); each is wrapped by CachingProvider.wrap.
        graph.linkedProviderThree =
            CachingProvider.wrap(LinkedFactory(providerZero, moduleProviderTwo, moduleFactoryOne, 3))
        graph.linkedProviderTwo = CachingProvider.wrap(
            LinkedFactory(
                graph.moduleProviderZero as CachedProvider,
                graph.moduleProviderTwo as CachedProvider,
                graph.moduleFactoryOne as ModuleFactory,
                2
            )
        )
        graph.linkedProviderZero = CachingProvider.wrap(
            LinkedFactory(
                graph.moduleProviderZero as CachedProvider,
                graph.moduleProviderTwo as CachedProvider,
                graph.moduleFactoryOne as ModuleFactory,
                0
            )
        )
        graph.linkedProviderOne = CachingProvider.wrap(
            LinkedFactory(
                graph.moduleProviderZero as CachedProvider,
                graph.moduleProviderTwo as CachedProvider,
                graph.moduleFactoryOne as ModuleFactory,
                1
            )
        )
        return graph
    }
}
