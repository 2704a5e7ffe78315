/*
 * Holds three static configuration flags. booleanFlag takes its key first, while longFlag takes
 * its default first.
 */
package unnamed;

public abstract class SdkRetrieverFlags {
    public static final ConfigFlag adapterEnabledFlag = ConfigFlag.booleanFlag("gads:lite_sdk_retriever:adapter:enable", false);
    public static final ConfigFlag dynamiteVersionFlag = ConfigFlag.longFlag(232400000L, "gads:lite_sdk_retriever:dynamite_version");
    public static final ConfigFlag versionNumberEnabledFlag = ConfigFlag.booleanFlag("gads:lite_sdk_retriever:version_number:enable", false);
}
