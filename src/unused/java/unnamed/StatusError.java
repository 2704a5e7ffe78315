/*
 * Wraps a service context in a ServiceException subtype, passing it straight to the superclass.
 */
package unnamed;

public final class StatusError extends ServiceException {
    public StatusError(ServiceContext serviceContext) {
        super(serviceContext);
    }
}
