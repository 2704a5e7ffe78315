/*
 * Error mapper whose flow posts log events, using the default mapping.
 */
package com.solvivo.paymentlinks.polling;

public final class PostLogEventUseCase extends ErrorMapper {
    public PostLogEventUseCase() {
        super(new PostLogEventFunction());
    }
}
