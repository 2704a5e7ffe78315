/*
 * Error mapping for order validation, whose flow comes from OrderStatePollingAction. Status 403
 * names the environment from the request host. 404 reports the purchase id and 400 the player id,
 * both cut from the URL path. 401 reports project validation failure. Timeouts become
 * ValidationOrderTimeout, and any other status falls back to the base mapping.
 */
package com.solvivo.paymentlinks.polling;

import com.solvivo.paymentlinks.constants.SdkError;
import com.solvivo.paymentlinks.network.HttpRequest;
import com.solvivo.paymentlinks.network.HttpStatusError;
import com.solvivo.paymentlinks.network.TimeoutError;
import com.solvivo.paymentlinks.models.InternalSdkError;

import java.net.URI;
import java.net.URISyntaxException;

import kotlin.text.StringsKt;

public final class ValidateOrderErrorMapper extends ErrorMapper {
    public ValidateOrderErrorMapper() {
        super(new OrderStatePollingAction());
    }

    @Override
    public final InternalSdkError mapHttpError(HttpStatusError error) {
        try {
            String body = error.body;
            String message =
                    StringsKt.isBlank(body) ? "HTTP " + error.code : body;
            switch (error.code) {
                case 403: {
                    HttpRequest request = error.request;
                    request.getClass();
                    // This branch parses request.url, while the 404 and 400 branches parse
                    // buildUrl().
                    URI uri = new URI(request.url);
                    String host = uri.getHost();
                    // A URI without a host gives a null host, and this line then throws
                    // NullPointerException.
                    host.getClass();
                    String environment;
                    // The suffix match is case-sensitive. A host "api-stg" gives staging,
                    // "api-sandbox" gives sandbox, and any other host gives production.
                    if (StringsKt.endsWith(host, "-stg", false)) {
                        environment = "staging";
                    } else {
                        String host2 = uri.getHost();
                        host2.getClass();
                        environment = StringsKt.endsWith(host2, "-sandbox", false)
                                        ? "sandbox"
                                        : "production";
                    }
                    return new InternalSdkError(
                            new SdkError.ValidateOrderEnvFailed(environment),
                            message,
                            null);
                }
                case 404: {
                    String path = new URI(error.request.buildUrl()).getPath();
                    path.getClass();
                    // For example, "/v1/purchase/42/" gives "42/" and then "42". Without
                    // "purchase/", the whole path is kept as the id.
                    String id = StringsKt.removeSuffix(
                            StringsKt.substringAfter(path, "purchase/", path),
                            "/");
                    return new InternalSdkError(
                            new SdkError.PurchaseNotFound(id),
                            message,
                            null);
                }
                case 400: {
                    String path = new URI(error.request.buildUrl()).getPath();
                    path.getClass();
                    String id = StringsKt.removeSuffix(
                            StringsKt.substringAfter(path, "player/", path),
                            "/");
                    // These errors carry an empty message, so the response body is dropped.
                    return new InternalSdkError(
                            new SdkError.CustomerValidationFailed(id),
                            "", null);
                }
                case 401: {
                    return new InternalSdkError(
                            SdkError.ProjectValidationFailed.INSTANCE,
                            "", null);
                }
                default:
                    return super.mapHttpError(error);
            }
        } catch (URISyntaxException e) {
            // The checked URISyntaxException propagates unwrapped, even though the method declares
            // no checked exceptions.
            throw rethrowUnchecked(e);
        }
    }

    @Override
    public final InternalSdkError mapTimeout(TimeoutError error) {
        return new InternalSdkError(
                SdkError.ValidationOrderTimeout.INSTANCE,
                error.message,
                null);
    }

    // Rethrows a checked exception as is, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
