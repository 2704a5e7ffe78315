package com.solvivo.paymentlinks.repository;

import com.solvivo.paymentlinks.callbacks.DefaultHttpExecutor;
import com.solvivo.paymentlinks.network.data.dto.response.ConnectionDTO;

import kotlinx.serialization.json.Json;

import unnamed.ActionFunction;
import unnamed.BaseFunction;

/**
 * Supplies the HTTP executor, built from the shared Json instance and the timeouts of the current
 * connection settings.
 */
public final class ClientFactory extends BaseFunction implements ActionFunction {
    public static final ClientFactory INSTANCE = new ClientFactory();

    public ClientFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        ConnectionDTO requestConnection;
        ConnectionDTO responseConnection;
        // Each timeout is null when getConnection() returns null. The two reads are separate, so
        // each one is checked on its own.
        return new DefaultHttpExecutor(
                (Json) PaymentLinksRepoImpl.json.getValue(),
                (requestConnection = PaymentLinksRepoImpl.getConnection()) != null
                        ? Integer.valueOf(requestConnection.getRequestTimeout())
                        : null,
                (responseConnection = PaymentLinksRepoImpl.getConnection()) != null
                        ? Integer.valueOf(responseConnection.getResponseTimeout())
                        : null);
    }
}
