/*
 * Turns failures of the boot configuration request into InternalSdkError values. Passing a
 * BootFunction to the ErrorMapper constructor wraps it in BootFlowSupplier, so execute ignores its
 * UseCaseData. Parse failures and statuses 403 and 404 become BootConfigurationFile errors, and
 * every other status falls back to the base mapping.
 */
package com.solvivo.paymentlinks.polling;

import com.solvivo.paymentlinks.constants.SdkError;
import com.solvivo.paymentlinks.network.HttpStatusError;
import com.solvivo.paymentlinks.network.ParseFailure;
import com.solvivo.paymentlinks.models.InternalSdkError;

import kotlin.text.StringsKt;

public final class BootErrorMapper extends ErrorMapper {
    public BootErrorMapper() {
        super(new BootFunction());
    }

    @Override
    public final InternalSdkError mapHttpError(HttpStatusError error) {
        String body = error.body;
        // A blank body is replaced by the status, so an empty 404 body gives the message "HTTP
        // 404".
        String message =
                StringsKt.isBlank(body) ? "HTTP " + error.code : body;
        if (error.code == 403 || error.code == 404) {
            return new InternalSdkError(
                    SdkError.BootConfigurationFile.INSTANCE,
                    message,
                    null);
        }
        return super.mapHttpError(error);
    }

    @Override
    public final InternalSdkError mapException(ParseFailure failure) {
        return new InternalSdkError(
                SdkError.BootConfigurationFile.INSTANCE,
                failure.message,
                failure.cause);
    }
}
