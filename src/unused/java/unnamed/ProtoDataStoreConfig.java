/*
 * Groups the settings for a proto-backed data store: a URI, a schema, a handler and a migration
 * list, plus the fixed ProtoDataStoreDefaults.DEFAULT constant. Equality, hashing and the text
 * form all cover the four fields. The hash and the text also fold in two fixed flags, one true and
 * one false. uri, schema, handler and migrations are dereferenced in equals and hashCode, so all
 * four must be non-null.
 */
package unnamed;

import android.net.Uri;

public final class ProtoDataStoreConfig {
    public final Uri uri;
    public final SchemaSpec schema;
    public final HandlerSpec handler;
    public final MigrationList migrations;

    public ProtoDataStoreConfig(Uri uri, SchemaSpec schemaSpec, HandlerSpec handlerSpec, MigrationList migrationList) {
        this.uri = uri;
        this.schema = schemaSpec;
        this.handler = handlerSpec;
        this.migrations = migrationList;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ProtoDataStoreConfig) {
            ProtoDataStoreConfig protoDataStoreConfig = (ProtoDataStoreConfig) obj;
            if (this.uri.equals(protoDataStoreConfig.uri) && this.schema.equals(protoDataStoreConfig.schema) && this.handler.equals(protoDataStoreConfig.handler) && this.migrations.equals(protoDataStoreConfig.migrations)) {
                ProtoDataStoreDefaults protoDataStoreDefaults = ProtoDataStoreDefaults.DEFAULT;
                if (protoDataStoreDefaults.equals(protoDataStoreDefaults)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each step XORs the running value with the next hash and multiplies by 1000003, so field
     * order affects the result; the two trailing constants match
     * useGeneratedExtensionRegistry=true and enableTracing=false in toString.
     */
    @Override
    public final int hashCode() {
        // 1231 and 1237 are the hash codes of true and false
        return ((((((this.uri.hashCode() ^ 1000003) * 1000003 ^ this.schema.hashCode()) * 1000003 ^ this.handler.hashCode()) * 1000003
                ^ this.migrations.hashCode()) * 1000003 ^ ProtoDataStoreDefaults.DEFAULT.hashCode()) * 1000003 ^ 1231) * 1000003 ^ 1237;
    }

    @Override
    public final String toString() {
        String uriString = this.uri.toString();
        int length = uriString.length();
        String schemaString = this.schema.toString();
        int length2 = schemaString.length();
        ProtoDataStoreDefaults protoDataStoreDefaults = ProtoDataStoreDefaults.DEFAULT;
        String handlerString = String.valueOf(this.handler);
        String migrationsString = String.valueOf(this.migrations);
        String defaultsString = protoDataStoreDefaults.toString();
        // The capacity is only a starting size, summed from the piece lengths plus fixed amounts
        // for the literals; if it falls short, StringBuilder grows, so a wrong estimate affects
        // only allocation.
        int capacity = length + 34 + length2 + 10 + handlerString.length() + 13 + migrationsString.length() + 16 + defaultsString.length() + 32
                + String.valueOf(true).length();
        StringBuilder builder = new StringBuilder(capacity + 22);
        // Fields are printed in the order uri, schema, handler, migrations, then the defaults
        // constant and the two fixed flags.
        StringBuilders.appendAll(builder, "ProtoDataStoreConfig{uri=", uriString, ", schema=", schemaString);
        StringBuilders.appendAll(builder, ", handler=", handlerString, ", migrations=", migrationsString);
        return TextJoin.finish(", variantConfig=", defaultsString, builder, ", useGeneratedExtensionRegistry=true, enableTracing=false}");
    }
}
