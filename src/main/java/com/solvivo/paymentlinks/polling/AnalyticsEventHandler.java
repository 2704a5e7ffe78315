package com.solvivo.paymentlinks.polling;

/**
 * Analytics posting with the default error mapping from ErrorMapper.
 */
public final class AnalyticsEventHandler extends ErrorMapper {
    public AnalyticsEventHandler() {
        super(new PostAnalyticsEventFunction());
    }
}
