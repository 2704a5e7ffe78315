package com.solvivo.paymentlinks.polling;

/**
 * Log posting with the default error mapping from ErrorMapper.
 */
public final class LogEventHandler extends ErrorMapper {
    public LogEventHandler() {
        super(new PostLogEventFunction());
    }
}
