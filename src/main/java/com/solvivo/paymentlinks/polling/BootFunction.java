/*
 * Supplies the flow that fetches the boot configuration. invoke asks PaymentLinksRepoImpl for the
 * config URL, passing true, and hands a GET request to NetworkFlows.execute with a BootFetcher.
 */
package com.solvivo.paymentlinks.polling;

import com.solvivo.paymentlinks.network.HttpRequest;
import com.solvivo.paymentlinks.network.NetworkFlows;
import com.solvivo.paymentlinks.repository.BootFetcher;
import com.solvivo.paymentlinks.repository.PaymentLinksRepo;
import com.solvivo.paymentlinks.repository.PaymentLinksRepoImpl;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class BootFunction extends FunctionReferenceImpl implements Function0 {
    public BootFunction() {
        // The arity, receiver and getBoot signature only describe the reference. invoke below does
        // not read them.
        super(
                0,
                PaymentLinksRepoImpl.INSTANCE,
                PaymentLinksRepo.class,
                "getBoot",
                "getBoot()Lkotlinx/coroutines/flow/Flow;",
                0);
    }

    @Override
    public final Object invoke() {
        String url = PaymentLinksRepoImpl.INSTANCE.getConfigUrl(true);
        return NetworkFlows.execute(
                new HttpRequest("GET", url, null, null, null, 28),
                new BootFetcher());
    }
}
