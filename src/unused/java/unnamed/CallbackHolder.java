/*
 * Holds a task callback and timeout; by default it never reports expiry.
 */
package unnamed;

public interface CallbackHolder {
    TaskCallback getTaskCallback();

    long getTimeout();

    void setCallback(TaskCallback callback);

    default boolean isExpired() {
        return false;
    }
}
