/*
 * Declares one no-argument method that returns an untyped value for callers to cast.
 */
package unnamed;

public interface ValueSupplier {
    Object supply();
}
