/*
 * Defines a message with three int fields and one shared default instance, built and registered
 * when the class loads. dynamicMethod picks, by number, the default instance, a new instance, a
 * builder over the default, or the message info that pairs the default with two verifier
 * singletons.
 */
package unnamed;

public final class TwoEnumFieldMessage extends LiteMessage {
    private static final TwoEnumFieldMessage DEFAULT_INSTANCE;
    private int zzd;
    private int zze;
    private int zzf;

    static {
        TwoEnumFieldMessage defaultInstance = new TwoEnumFieldMessage();
        DEFAULT_INSTANCE = defaultInstance;
        LiteMessage.registerDefaultInstance(TwoEnumFieldMessage.class, defaultInstance);
    }

    @Override // unnamed.LiteMessage
    public final Object dynamicMethod(int i) {
        // The switch is on i - 1. For example, i of 3 reaches case 2 and builds the message info,
        // and i of 1 returns 1 as a byte.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                throw null;
            case 2:
                Object[] objArr = {"", "", PrimaryFieldVerifier.INSTANCE, "", SecondaryFieldVerifier.INSTANCE};
                return new MessageInfo(DEFAULT_INSTANCE, "", objArr);
            case 3:
                return new TwoEnumFieldMessage();
            case 4:
                return new LiteMessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
