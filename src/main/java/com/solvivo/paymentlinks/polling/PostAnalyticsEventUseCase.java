/*
 * Error mapper whose flow posts analytics events, using the default mapping.
 */
package com.solvivo.paymentlinks.polling;

public final class PostAnalyticsEventUseCase extends ErrorMapper {
    public PostAnalyticsEventUseCase() {
        super(new PostAnalyticsEventFunction());
    }
}
