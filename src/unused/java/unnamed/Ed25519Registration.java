/*
 * Builds, once at class initialization, the Ed25519 registration constants: one primitive factory
 * for the private key and one for the public key, each binding a key-info class to its primitive
 * class and a singleton factory, plus a type entry for each key type under its type URL. Each
 * proto class is registered with ServiceContext before its type entry is created, and the format
 * option and value take their defaults.
 */
package unnamed;

public abstract class Ed25519Registration {
    public static final PrimitiveFactory PRIVATE_KEY_CONSTRUCTOR;
    public static final PrimitiveFactory PUBLIC_KEY_CONSTRUCTOR;
    public static final PrivateKeyTypeEntry PRIVATE_KEY_ENTRY;
    public static final PublicKeyTypeEntry PUBLIC_KEY_ENTRY;
    public static final KeyFormatOption FORMAT_OPTION;
    public static final KeyFormatValue FORMAT_VALUE;

    static {
        Class<Ed25519PrivateKeyInfo> privateKeyClass = Ed25519PrivateKeyInfo.class;
        Class<Ed25519PrivatePrimitive> privatePrimitiveClass = Ed25519PrivatePrimitive.class;
        Ed25519PrivateFactory privateFactory = Ed25519PrivateFactory.INSTANCE;
        // The factory is keyed by its key class and primitive class, so a registry such as
        // registerConstructor rejects any different factory for that same pair.
        PRIVATE_KEY_CONSTRUCTOR = new PrimitiveFactory(privateKeyClass, privatePrimitiveClass, privateFactory);
        Class<Ed25519PublicKeyInfo> publicKeyClass = Ed25519PublicKeyInfo.class;
        Class<Ed25519PublicPrimitive> publicPrimitiveClass = Ed25519PublicPrimitive.class;
        Ed25519PublicFactory publicFactory = Ed25519PublicFactory.INSTANCE;
        PUBLIC_KEY_CONSTRUCTOR = new PrimitiveFactory(publicKeyClass, publicPrimitiveClass, publicFactory);
        int privateMarker = Ed25519PrivateKeyProto.FIELD_MARKER;
        // In this block each proto class is registered before the type entry that names its type
        // URL is built.
        ServiceContext.register(Ed25519PrivateKeyProto.class);
        PRIVATE_KEY_ENTRY = new PrivateKeyTypeEntry("type.googleapis.com/google.crypto.tink.Ed25519PrivateKey", 4, Ed25519PrivatePrimitive.class);
        int publicMarker = Ed25519PublicKeyProto.FIELD_MARKER;
        ServiceContext.register(Ed25519PublicKeyProto.class);
        PUBLIC_KEY_ENTRY = new PublicKeyTypeEntry("type.googleapis.com/google.crypto.tink.Ed25519PublicKey", 5, Ed25519PublicPrimitive.class);
        FORMAT_OPTION = KeyFormatOption.DEFAULT;
        FORMAT_VALUE = KeyFormatValue.DEFAULT;
    }
}
