/*
 * Turns a small integer kind into a zero-argument factory, so one class can stand in for many
 * distinct supplier callbacks. Callers take a shared static instance or construct one with an
 * explicit kind, then call invoke, which switches on that kind to build or fetch a value.
 * Instances hold only the final kind, so the shared ones can be handed to any caller. Kinds
 * outside 0 to 23 are accepted at construction and fail only when invoke runs.
 */
package unnamed;

import co.gartelor.sdk.api.Gartelor;
import co.gartelor.sdk.api.GartelorLoggerKt;

import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.json.JsonElementSerializer;

/**
 * Each instance is one no-argument supplier, and kind selects what invoke returns. The shared
 * instances below cover kinds 0 to 21.
 */
public final class StartupProvider extends BaseLambda implements NoArgFunction {
    /**
     * Every shared instance is built with arity 0 and a kind matching its position, so
     * INITIAL_STATE resolves to case 0 and RECORD_LIST_SERIALIZER_2 to case 21.
     */
    public static final StartupProvider INITIAL_STATE = new StartupProvider(0, 0);
    public static final StartupProvider IDLE_STATE = new StartupProvider(0, 1);
    public static final StartupProvider TRUE_FLAG = new StartupProvider(0, 2);
    public static final StartupProvider NEW_CONFIG = new StartupProvider(0, 3);
    public static final StartupProvider NO_OP = new StartupProvider(0, 4);
    public static final StartupProvider NEW_STATE_STORE = new StartupProvider(0, 5);
    public static final StartupProvider NEW_EVENT_BUFFER = new StartupProvider(0, 6);
    public static final StartupProvider STRING_LIST_SERIALIZER = new StartupProvider(0, 7);
    public static final StartupProvider LIST_ITEM_LIST_SERIALIZER = new StartupProvider(0, 8);
    public static final StartupProvider NOTIFY_LINK_CANCELLED = new StartupProvider(0, 9);
    public static final StartupProvider ENTRY_LIST_SERIALIZER = new StartupProvider(0, 10);
    public static final StartupProvider JSON_ELEMENT_LIST_SERIALIZER = new StartupProvider(0, 11);
    public static final StartupProvider LIST_ITEM_LIST_SERIALIZER_2 = new StartupProvider(0, 12);
    public static final StartupProvider STRING_LIST_SERIALIZER_2 = new StartupProvider(0, 13);
    public static final StartupProvider NO_OP_2 = new StartupProvider(0, 14);
    public static final StartupProvider RECORD_LIST_SERIALIZER = new StartupProvider(0, 15);
    public static final StartupProvider STRING_LIST_SERIALIZER_3 = new StartupProvider(0, 16);
    public static final StartupProvider NO_OP_3 = new StartupProvider(0, 17);
    public static final StartupProvider ELEMENT_LIST_SERIALIZER = new StartupProvider(0, 18);
    public static final StartupProvider LOG_LINK_CANCELLED = new StartupProvider(0, 19);
    public static final StartupProvider ITEM_LIST_SERIALIZER = new StartupProvider(0, 20);
    public static final StartupProvider RECORD_LIST_SERIALIZER_2 = new StartupProvider(0, 21);
    /**
     * Set once in a constructor and read only by invoke; neither constructor checks its range, so
     * a bad value surfaces later as an IllegalArgumentException.
     */
    public final int kind;

    public StartupProvider(LoaderAnchor anchor, int kind) {
        // The anchor argument is not stored. This path always passes arity 0 to BaseLambda.
        super(0);
        this.kind = kind;
    }

    @Override // unnamed.NoArgFunction
    public final Object invoke() {
        // Serializer, store, buffer, registry and config kinds build a new object on every call.
        // Kinds 0, 1, 2 and the unit kinds hand back shared values.
        switch (this.kind) {
            case 0:
                return InitialState.DEFAULT;
            case 1:
                return IdleState.DEFAULT;
            case 2:
                return Boolean.TRUE;
            case 3:
                return new ConfigData(null, 16383);
            case 4:
                return UnitValue.INSTANCE;
            case 5:
                return new StateStore();
            case 6:
                return new EventBuffer();
            case 7:
                // Kinds 7, 13 and 16 all reach this same construction, so STRING_LIST_SERIALIZER,
                // STRING_LIST_SERIALIZER_2 and STRING_LIST_SERIALIZER_3 yield equivalent but
                // separate serializer objects.
                return new ArrayListSerializer<>(StringSerializer.INSTANCE);
            case 8:
                return new ArrayListSerializer<>(ListItemSerializer.INSTANCE);
            case 9:
                // Kinds 9 and 19 exist for their side effect and return the unit value afterwards.
                Gartelor.INSTANCE.getOnLinkCancelled().invoke();
                return UnitValue.INSTANCE;
            case 10:
                return new ArrayListSerializer<>(EntrySerializer.INSTANCE);
            case 11:
                return new ArrayListSerializer<>(JsonElementSerializer.INSTANCE);
            case 12:
                // Same result as kind 8; likewise kinds 15 and 21 match each other, and kinds 4,
                // 14 and 17 all return the one unit instance.
                return new ArrayListSerializer<>(ListItemSerializer.INSTANCE);
            case 13:
                return new ArrayListSerializer<>(StringSerializer.INSTANCE);
            case 14:
                return UnitValue.INSTANCE;
            case 15:
                return new ArrayListSerializer<>(RecordSerializer.INSTANCE);
            case 16:
                return new ArrayListSerializer<>(StringSerializer.INSTANCE);
            case 17:
                return UnitValue.INSTANCE;
            case 18:
                return new ArrayListSerializer<>(ElementSerializer.INSTANCE);
            case 19:
                // Writes an info-level entry under the Gartelor.Linking tag through the SDK
                // logger, instead of invoking the cancellation callback as kind 9 does.
                GartelorLoggerKt.info(Gartelor.INSTANCE.getLogger(), "Gartelor.Linking", "Linking cancelled by user");
                return UnitValue.INSTANCE;
            case 20:
                return new ArrayListSerializer<>(ItemSerializer.INSTANCE);
            case 21:
                return new ArrayListSerializer<>(RecordSerializer.INSTANCE);
            // Kinds 22 and 23 have no shared instance above and are reached only through a
            // constructor; the 0L literal is autoboxed, so the caller receives a Long.
            case 22:
                return 0L;
            case 23:
                return new Registry();
            default:
                // Any kind outside 0 to 23, negatives included, ends here; the message carries the
                // value, so kind 30 gives "kind 30".
                throw new IllegalArgumentException("kind " + this.kind);
        }
    }

    /**
     * The arity is passed unchanged to BaseLambda.
     */
    public StartupProvider(int arity, int kind) {
        // Unlike the anchor constructor, this one lets the caller choose the arity; every shared
        // instance above goes through here with 0.
        super(arity);
        this.kind = kind;
    }
}
