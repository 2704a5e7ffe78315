/*
 * Reads a whole file into memory and parses it as protobuf wire format. Each top-level field 1
 * holds a map entry, and the result is a map from preference name to a Boolean or String value.
 * Six known keys are then taken from that map, each falling back to a default SdkSettings when
 * missing or of the wrong type, and a new SdkSettings is returned. Any failure, checked or not, is
 * thrown unchanged to the caller.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LegacyPreferencesReader extends FunctionReferenceBase implements Callback {
    /**
     * Shared instance; the arguments describe the referenced function, which takes one argument.
     */
    public static final LegacyPreferencesReader INSTANCE = new LegacyPreferencesReader(1, TextQueryBuilder.class, "readLegacyPreferences", "readLegacyPreferences(Ljava/io/File;)Lco/gartelor/sdk/core/datastore/SdkPreferences;", 1);

    public LegacyPreferencesReader(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    /**
     * p0 must be a File; getClass() throws NullPointerException on null before the file is opened.
     */
    @Override
    public final Object invoke(Object p0) {
        try {
            File file = (File) p0;
            file.getClass();
            byte[] bArr;
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                long length = file.length();
                // Files longer than Integer.MAX_VALUE bytes are refused before any array is
                // allocated.
                if (length > Integer.MAX_VALUE) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("File ");
                    stringBuilder.append(file);
                    stringBuilder.append("");
                    stringBuilder.append(length);
                    stringBuilder.append(" bytes) to fit in memory.");
                    throw new OutOfMemoryError(stringBuilder.toString());
                }
                int i = (int) length;
                bArr = new byte[i];
                int i2 = i;
                int i3 = 0;
                // Reads until the expected length is filled or the stream ends; e.g. for 10 bytes,
                // reads of 6 and then 4 leave i2 at 0 and i3 at 10.
                while (i2 > 0) {
                    int read = fileInputStream.read(bArr, i3, i2);
                    if (read < 0) {
                        break;
                    }
                    i2 -= read;
                    i3 += read;
                }
                // The stream ended early, so the array is cut to the bytes actually read; e.g. 7
                // of 10 gives a 7-byte array.
                if (i2 > 0) {
                    bArr = Arrays.copyOf(bArr, i3);
                } else {
                    // All expected bytes arrived, so one more read checks whether the file grew;
                    // the extra bytes are gathered in a buffer that starts at 8193 bytes.
                    int read2 = fileInputStream.read();
                    if (read2 != -1) {
                        ByteArrayOutputBuffer byteArrayOutputStream = new ByteArrayOutputBuffer(8193);
                        byteArrayOutputStream.write(read2);
                        FutureUtils.copyTo(fileInputStream, byteArrayOutputStream);
                        int size = byteArrayOutputStream.size() + i;
                        // A negative total means the int addition overflowed, so the data cannot
                        // fit in one array.
                        if (size < 0) {
                            StringBuilder stringBuilder2 = new StringBuilder();
                            stringBuilder2.append("File ");
                            stringBuilder2.append(file);
                            stringBuilder2.append(" is too big to fit in memory.");
                            throw new OutOfMemoryError(stringBuilder2.toString());
                        }
                        byte[] buffer = byteArrayOutputStream.getBuffer();
                        // Grows the array to the combined size and places the extra bytes after
                        // the first i bytes.
                        bArr = Arrays.copyOf(bArr, size);
                        ByteArrays.arraycopy(buffer, i, 0, bArr, byteArrayOutputStream.size());
                    }
                }
            } catch (Throwable e) {
                // On failure the stream is closed with the error passed along, and the original
                // error is rethrown.
                try {
                    throw e;
                } finally {
                    KotlinHelpers.closeFinally(fileInputStream, e);
                }
            }
            // The normal path closes the stream here, after the bytes are read.
            fileInputStream.close();

            byte[] bytes = bArr;
            // Insertion order is kept; a repeated key replaces the earlier value.
            Map<String, Object> prefs = new LinkedHashMap<>();

            ProtoReader stream = new ProtoReader(bytes);
            // Each tag varint splits into a field number (key >>> 3) and a wire type (key & 7);
            // e.g. tag 10 gives field 1 and wire type 2, length-delimited.
            while (stream.position < bytes.length) {
                long key = stream.readVarint();
                int fieldNumber = (int) (key >>> 3);
                int wireType = (int) (key & 7);
                // Only length-delimited field 1 is taken as a map entry: its bytes are copied and
                // the position moves past them. Every other field is skipped by wire type.
                if (fieldNumber == 1 && wireType == 2) {
                    int length = (int) stream.readVarint();
                    int offset = stream.position;
                    byte[] mapEntry = ByteArrays.copyOfRange(offset, (offset + length), bytes);
                    stream.position = (stream.position + length);
                    ProtoReader entryStream = new ProtoReader(mapEntry);
                    String key2 = null;
                    Object value2 = null;
                    entryLoop:
                    while (entryStream.position < mapEntry.length) {
                        key = entryStream.readVarint();
                        fieldNumber = (int) (key >>> 3);
                        wireType = (int) (key & 7);
                        // Within an entry, field 1 is the key, decoded as UTF-8.
                        if (fieldNumber == 1 && wireType == 2) {
                            length = (int) entryStream.readVarint();
                            offset = entryStream.position;
                            byte[] keyBytes = ByteArrays.copyOfRange(offset, (offset + length), mapEntry);
                            entryStream.position = (entryStream.position + length);
                            key2 = Utf8Decoder.decode(keyBytes);
                        } else if (fieldNumber == 2 && wireType == 2) {
                            length = (int) entryStream.readVarint();
                            offset = entryStream.position;
                            byte[] valueBytes = ByteArrays.copyOfRange(offset, (offset + length), mapEntry);
                            entryStream.position = (entryStream.position + length);
                            ProtoReader innerStream = new ProtoReader(valueBytes);
                            while (innerStream.position < valueBytes.length) {
                                key = innerStream.readVarint();
                                fieldNumber = (int) (key >>> 3);
                                wireType = (int) (key & 7);
                                // Field 1 is read as a varint whatever its wire type, and any
                                // nonzero value gives true.
                                if (fieldNumber == 1) {
                                    value2 = (innerStream.readVarint() != 0);
                                    // The first recognized value field wins; the entry stream is
                                    // already past the value bytes, so the rest of the value
                                    // message is never read.
                                    continue entryLoop;
                                } else if (fieldNumber == 5) {
                                    length = (int) innerStream.readVarint();
                                    offset = innerStream.position;
                                    byte[] innerValueBytes = ByteArrays.copyOfRange(offset, (offset + length), valueBytes);
                                    innerStream.position = (innerStream.position + length);
                                    value2 = Utf8Decoder.decode(innerValueBytes);
                                    continue entryLoop;
                                } else {
                                    innerStream.skipField(wireType);
                                }
                            }
                            // the value message held neither a boolean nor a string
                            value2 = null;
                        } else {
                            entryStream.skipField(wireType);
                        }
                    }
                    // Entries missing a key or a usable value are dropped.
                    if (key2 != null && value2 != null) {
                        prefs.put(key2, value2);
                    }
                } else {
                    stream.skipField(wireType);
                }
            }

            // Built only to supply a fallback for each setting below.
            SdkSettings defaultSettings = new SdkSettings(false, false, null, null, null, null, 255);
            String linkingStrategy = null;
            Boolean booleanValue = null;
            String accountId = null;
            String baseUrl = null;
            String version = null;

            // Each setting uses the stored value only if it has the expected type; e.g.
            // "is_limit_ad_tracking" stored as the string "true" falls back to the default.
            Object limitAdTracking = prefs.get("is_limit_ad_tracking");
            if (limitAdTracking instanceof Boolean) {
                booleanValue = (Boolean) limitAdTracking;
            } else {
                booleanValue = null;
            }
            boolean limitAdTracking2 = booleanValue != null ? booleanValue.booleanValue() : defaultSettings.limitAdTracking;

            Object notificationPollingEnabled = prefs.get("notification_polling_enabled");
            if (notificationPollingEnabled instanceof Boolean) {
                booleanValue = (Boolean) notificationPollingEnabled;
            } else {
                booleanValue = null;
            }
            boolean notificationPollingEnabled2 = booleanValue != null
                    ? booleanValue.booleanValue()
                    : defaultSettings.pollingEnabled;

            // The String settings fall back the same way when absent or not a String.
            Object lastAccountId = prefs.get("last_account_id");
            if (lastAccountId instanceof String) {
                accountId = (String) lastAccountId;
            } else {
                accountId = null;
            }
            if (accountId == null) {
                accountId = defaultSettings.accountId;
            }

            Object endpointsBaseUrl = prefs.get("endpoints_base_url");
            if (endpointsBaseUrl instanceof String) {
                baseUrl = (String) endpointsBaseUrl;
            } else {
                baseUrl = null;
            }
            if (baseUrl == null) {
                baseUrl = defaultSettings.endpointsBaseUrl;
            }

            Object apiVersion = prefs.get("api_version");
            if (apiVersion instanceof String) {
                version = (String) apiVersion;
            } else {
                version = null;
            }
            if (version == null) {
                version = defaultSettings.apiVersion;
            }

            Object linkingStrategyValue = prefs.get("linking_strategy");
            if (linkingStrategyValue instanceof String) {
                linkingStrategy = (String) linkingStrategyValue;
            }
            if (linkingStrategy == null) {
                linkingStrategy = defaultSettings.linkingStrategy;
            }

            return new SdkSettings(
                    limitAdTracking2,
                    notificationPollingEnabled2,
                    accountId,
                    baseUrl,
                    version,
                    linkingStrategy,
                    9);
        } catch (Throwable thrown) {
            // Goes through rethrow so that checked exceptions such as IOException leave invoke
            // unwrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at run time and the throwable propagates
        // as is; the return type only lets callers write throw.
        throw (T) thrown;
    }
}
