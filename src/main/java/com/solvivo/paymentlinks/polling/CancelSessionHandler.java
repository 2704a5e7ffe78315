package com.solvivo.paymentlinks.polling;

/**
 * Session cancellation with the default error mapping from ErrorMapper.
 */
public final class CancelSessionHandler extends ErrorMapper {
    public CancelSessionHandler() {
        super(new CancelSessionFunction());
    }
}
