/*
 * Declares a value slot that is read and written as Object.
 */
package unnamed;

public interface ValueHolder2 {
    void setValue(Object obj);

    Object getValue();
}
