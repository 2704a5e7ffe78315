/*
 * Error mapper whose flow posts session cancellations, using the default mapping.
 */
package com.solvivo.paymentlinks.polling;

public final class CancelSessionUseCase extends ErrorMapper {
    public CancelSessionUseCase() {
        super(new CancelSessionFunction());
    }
}
