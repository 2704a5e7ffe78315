/*
 * Base type for the use cases. It stores a function from UseCaseData to a Flow and turns network
 * failures into InternalSdkError values. Statuses 401 and 403 become token validation errors that
 * name the X-Checkout-Token request header. Other 4xx and 5xx statuses become general server
 * errors, and any other status becomes a general server error with an "Undefined HTTP Error"
 * prefix. Timeouts become ServerError, and parse failures keep their message and cause. Subclasses
 * override these methods to specialise single cases.
 */
package com.solvivo.paymentlinks.polling;

import com.solvivo.paymentlinks.constants.SdkError;
import com.solvivo.paymentlinks.network.HttpStatusError;
import com.solvivo.paymentlinks.network.ParseFailure;
import com.solvivo.paymentlinks.network.TimeoutError;
import com.solvivo.paymentlinks.models.InternalSdkError;

import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.flow.Flow;
import kotlin.text.StringsKt;

public abstract class ErrorMapper {
    /**
     * Typed as Object, but both constructors store a Function1, which execute relies on when it
     * casts.
     */
    public final Object flowSupplier;

    public ErrorMapper(Function1 flowSupplier) {
        this.flowSupplier = flowSupplier;
    }

    /**
     * BootFunction takes no argument, so BootFlowSupplier adapts it to the one-argument form and
     * discards the data.
     */
    public ErrorMapper(BootFunction supplier) {
        this.flowSupplier = new BootFlowSupplier(supplier);
    }

    /**
     * Builds the request flow for data with the stored flow supplier; MappingFlow maps its failures
     * with this mapper.
     */
    public final Flow execute(UseCaseData data) {
        return (Flow) ((Function1) this.flowSupplier).invoke(data);
    }

    public InternalSdkError mapHttpError(HttpStatusError error) {
        String body = error.body;
        String message =
                StringsKt.isBlank(body) ? "HTTP " + error.code : body;
        if (SetsKt.setOf(Integer.valueOf(401), Integer.valueOf(403))
                .contains(Integer.valueOf(error.code))) {
            String token = (String) error.request.headers.get("X-Checkout-Token");
            // A request without the token header still yields a token error, reported with "Not
            // Found".
            if (token == null) {
                token = "Not Found";
            }
            return new InternalSdkError(
                    new SdkError.TokenValidationError(token),
                    message,
                    null);
        }
        // For example, 302 or 600 skips this branch and gets the "Undefined HTTP Error - " prefix.
        if ((400 <= error.code && error.code < 500)
                || (500 <= error.code && error.code < 600)) {
            return new InternalSdkError(
                    SdkError.GeneralServerError.INSTANCE,
                    message,
                    null);
        }
        return new InternalSdkError(
                SdkError.GeneralServerError.INSTANCE,
                "Undefined HTTP Error - " + message,
                null);
    }

    public InternalSdkError mapTimeout(TimeoutError error) {
        return new InternalSdkError(
                SdkError.ServerError.INSTANCE,
                error.message,
                null);
    }

    public InternalSdkError mapException(ParseFailure failure) {
        return new InternalSdkError(
                SdkError.GeneralServerError.INSTANCE,
                failure.message,
                failure.cause);
    }
}
