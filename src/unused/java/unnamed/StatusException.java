/*
 * Another ServiceException subtype that only forwards the given service context to its superclass.
 */
package unnamed;

public final class StatusException extends ServiceException {
    public StatusException(ServiceContext serviceContext) {
        super(serviceContext);
    }
}
