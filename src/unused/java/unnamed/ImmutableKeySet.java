/*
 * Presents a map's keys as an immutable set by pairing the map with a list of those keys.
 * Membership checks go to the map, while iteration, array copying and asList all go to the list.
 */
package unnamed;

import java.util.Iterator;

public final class ImmutableKeySet extends ImmutableSetBase {
    public final transient rt6 map;
    public final transient et6 list;

    public ImmutableKeySet(rt6 immutableMap, et6 immutableList) {
        this.map = immutableMap;
        this.list = immutableList;
    }

    @Override
    public final int copyIntoArray(Object[] objArr) {
        return this.list.copyIntoArray(objArr);
    }

    @Override
    public final boolean contains(Object obj) {
        return this.map.get(obj) != null;
    }

    @Override
    public final Iterator iterator() {
        return this.list.listIterator(0);
    }

    @Override
    public final ol6 asList() {
        return this.list;
    }

    @Override
    public final int size() {
        // Size comes from the map's size field, so the list must hold exactly the map's keys for
        // size and iteration to agree.
        return this.map.size;
    }
}
