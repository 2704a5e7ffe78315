/*
 * Factory for the HTTP executor. It builds a DefaultHttpExecutor from the repository's Json and
 * the request and response timeouts of the current connection. Each timeout stays null when no
 * connection is present.
 */
package com.solvivo.paymentlinks.repository;

import com.solvivo.paymentlinks.callbacks.DefaultHttpExecutor;
import com.solvivo.paymentlinks.network.data.dto.response.ConnectionDTO;

import kotlinx.serialization.json.Json;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ClientFactory extends Lambda implements Function0 {
    /**
     * Shared instance, since the factory holds no state.
     */
    public static final ClientFactory INSTANCE = new ClientFactory();

    public ClientFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        ConnectionDTO requestConnection;
        ConnectionDTO responseConnection;
        // Each timeout is null when currentConnection() returns null. The two reads are separate, so
        // each one is checked on its own.
        return new DefaultHttpExecutor(
                PaymentLinksRepoImpl.INSTANCE.getJson(),
                (requestConnection = PaymentLinksRepoImpl.INSTANCE.currentConnection()) != null
                        ? Integer.valueOf(requestConnection.getRequestTimeout())
                        : null,
                (responseConnection = PaymentLinksRepoImpl.INSTANCE.currentConnection()) != null
                        ? Integer.valueOf(responseConnection.getResponseTimeout())
                        : null);
    }
}
