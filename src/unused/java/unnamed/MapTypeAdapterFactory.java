/*
 * A Gson factory that builds adapters for Map types. It returns null for other types, so Gson
 * moves on to other factories. Otherwise it works out the map's key and value types, gets an
 * adapter for each from Gson, and passes them to Adapter with a constructor for the requested map
 * class. The complexMapKeySerialization setting reaches the adapter through the factory reference.
 */
package unnamed;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class MapTypeAdapterFactory implements TypeAdapterFactory {
    public final ConstructorConstructor constructorConstructor;
    public final boolean complexMapKeySerialization;

    public MapTypeAdapterFactory(ConstructorConstructor constructorConstructor, boolean complexMapKeySerialization) {
        this.constructorConstructor = constructorConstructor;
        this.complexMapKeySerialization = complexMapKeySerialization;
    }

    @Override
    public final TypeAdapter create(Gson gson, TypeToken typeToken) {
        TypeAdapter typeAdapter;
        Type[] actualTypeArguments;
        Type[] actualTypeArguments2;

        Type type2 = typeToken.type;
        Class<?> rawType = typeToken.rawType;
        boolean isAssignableFrom = Map.class.isAssignableFrom(rawType);
        if (!isAssignableFrom) {
            return null;
        }
        // Properties is handled as a String-to-String map.
        if (type2 == Properties.class) {
            actualTypeArguments2 = new Type[]{String.class, String.class};
        } else {
            if (type2 instanceof WildcardType) {
                // A wildcard type is replaced by its first upper bound.
                type2 = ((WildcardType) type2).getUpperBounds()[0];
            }

            boolean isMap = Map.class.isAssignableFrom(rawType);
            $Gson$Preconditions.checkArgument(isMap);

            // Resolves Map's type arguments as seen from the requested type.
            Type supertype = $Gson$Types.getSupertype(type2, rawType, Map.class);
            HashMap hashMap = new HashMap();

            Type mapType = $Gson$Types.resolve(type2, rawType, supertype, hashMap);
            boolean isParameterizedType = mapType instanceof ParameterizedType;
            // A raw type gives no type arguments, so keys and values fall back to Object; e.g. a
            // raw HashMap becomes Object to Object.
            if (isParameterizedType) {
                actualTypeArguments = ((ParameterizedType) mapType).getActualTypeArguments();
            } else {
                actualTypeArguments = new Type[]{Object.class, Object.class};
            }
            actualTypeArguments2 = actualTypeArguments;
        }

        Type keyType = actualTypeArguments2[0];
        boolean isPrimitive = keyType == Boolean.TYPE;
        // Boolean and boolean keys use BOOLEAN_AS_STRING, since JSON object names are strings;
        // every other key type uses the adapter Gson has for it.
        if (keyType != Boolean.class && !isPrimitive) {
            TypeToken typeToken2 = new TypeToken(keyType);
            typeAdapter = gson.getAdapter(typeToken2);
        } else {
            typeAdapter = TypeAdapters.BOOLEAN_AS_STRING;
        }

        Type valueType = actualTypeArguments2[1];
        TypeToken typeToken3 = new TypeToken(valueType);
        TypeAdapter valueTypeAdapter = gson.getAdapter(typeToken3);

        ConstructorConstructor constructorConstructor = this.constructorConstructor;
        // Builds instances of the requested map class itself, e.g. a TreeMap for a TreeMap field.
        ObjectConstructor objectConstructor = constructorConstructor.get(typeToken);

        Adapter mapTypeAdapter = new Adapter(this, gson, actualTypeArguments2[0], typeAdapter, actualTypeArguments2[1], valueTypeAdapter, objectConstructor);
        return mapTypeAdapter;
    }
}
