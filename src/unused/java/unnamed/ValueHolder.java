/*
 * Holder implementation wrapping one HeldValue fixed at construction.
 */
package unnamed;

public final class ValueHolder implements Holder {
    public final HeldValue value;

    public ValueHolder(HeldValue value) {
        this.value = value;
    }
}
