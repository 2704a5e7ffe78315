/*
 * Exposes a key, accepts an event sink, and publishes values with a continuation.
 */
package unnamed;

public interface KeyedValueProvider {
    Key getKey();

    Object attach(EventSink eventSink);

    void publish(Object obj, Continuation2 continuation2);
}
