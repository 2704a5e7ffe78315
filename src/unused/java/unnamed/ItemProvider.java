/*
 * Interface for types that supply a SelectorResult on request.
 */
package unnamed;

public interface ItemProvider {
    SelectorResult getSelectorResult();
}
