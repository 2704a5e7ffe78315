/*
 * Mutable holder exposing one public field for a handler entry reference.
 */
package unnamed;

public final class HandlerEntryHolder
{
    public HandlerEntry handler;
}
