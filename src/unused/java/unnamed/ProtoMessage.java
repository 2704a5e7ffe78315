/*
 * Its static initializer creates and registers one shared default instance before any use.
 * invokeMethod answers requests by number after subtracting one: 1 gives the byte 1, 3 gives
 * ProtoInstanceInfo built on the default instance, 4 a new empty message, 5 a wrapper around the
 * default, and 6 the default itself. 2 and any other number execute throw null, which raises
 * NullPointerException.
 */
package unnamed;

public final class ProtoMessage extends GeneratedMessageBase {
    private static final ProtoMessage DEFAULT_INSTANCE;
    private int bitField0_;
    private ProtoSettings settings_;
    private ProtoMetadata meta_;
    private String rawValue_ = "";
    private String prndInc_ = "";

    static {
        ProtoMessage defaultInstance = new ProtoMessage();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageBase.registerDefaultInstance(ProtoMessage.class, defaultInstance);
    }

    @Override
    public final Object invokeMethod(int i) {
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new ProtoInstanceInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", ""});
            case 3:
                return new ProtoMessage();
            case 4:
                return new ProtoDefaultInstance(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                throw null;
        }
    }
}
