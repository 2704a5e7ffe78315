/*
 * Identifies where an event is sent by a backend name, optional extras bytes and a priority,
 * compared by value. builder() presets priority DEFAULT. withPriority builds a copy with the same
 * name and extras but a new priority.
 */
package unnamed;

import android.util.Base64;

import java.util.Arrays;

public final class TransportContext {
    public final String backendName;
    public final byte[] extras;
    public final Priority priority;

    public TransportContext(String str, byte[] bArr, Priority priority) {
        this.backendName = str;
        this.extras = bArr;
        this.priority = priority;
    }

    public static TransportContextBuilder builder() {
        TransportContextBuilder transportContextBuilder = new TransportContextBuilder(2, false);
        transportContextBuilder.priority = Priority.DEFAULT;
        return transportContextBuilder;
    }

    public final TransportContext withPriority(Priority priority) {
        TransportContextBuilder b = builder();
        b.setBackendName(this.backendName);
        // A null priority is reported through NullChecks.fail, and null is returned if that call
        // comes back.
        if (priority == null) {
            NullChecks.fail("Null priority");
            return null;
        }
        b.priority = priority;
        b.extras = this.extras;
        return b.build();
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof TransportContext) {
            TransportContext transportContext = (TransportContext) obj;
            // Extras are compared and hashed by content with Arrays.equals and Arrays.hashCode, so
            // equal bytes in different arrays match; backendName and priority are dereferenced and
            // must be non-null.
            if (this.backendName.equals(transportContext.backendName) && Arrays.equals(this.extras, transportContext.extras) && this.priority.equals(transportContext.priority)) {
                return true;
            }
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return ((((this.backendName.hashCode() ^ 1000003) * 1000003) ^ Arrays.hashCode(this.extras)) * 1000003) ^ this.priority.hashCode();
    }

    @Override // java.lang.Object
    public final String toString() {
        // Extras print as Base64 on a single line because of NO_WRAP, and null extras print as
        // nothing.
        return "TransportContext(" + this.backendName + ", " + this.priority + ", " + (this.extras == null ? "" : Base64.encodeToString(this.extras, Base64.NO_WRAP)) + ")";
    }
}
