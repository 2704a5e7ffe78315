package com.solvivo.paymentlinks.polling;

import com.solvivo.paymentlinks.network.HttpRequest;
import com.solvivo.paymentlinks.network.NetworkFlows;
import com.solvivo.paymentlinks.repository.BootFetcher;
import com.solvivo.paymentlinks.repository.PaymentLinksRepo;
import com.solvivo.paymentlinks.repository.PaymentLinksRepoImpl;

import unnamed.ActionFunction;
import unnamed.FunctionReferenceBase;

/**
 * Function reference bound to PaymentLinksRepoImpl.getBoot. The name and signature strings must
 * match that method.
 */
public final class BootFunction extends FunctionReferenceBase implements ActionFunction {
    public BootFunction() {
        super(
                0,
                (PaymentLinksRepoImpl) PaymentLinksRepoImpl.INSTANCE,
                PaymentLinksRepo.class,
                "getBoot",
                "getBoot()Lkotlinx/coroutines/flow/Flow;",
                0);
    }

    @Override
    public final Object invoke() {
        String url = PaymentLinksRepoImpl.getBootUrl(true);
        // The GET is sent with no headers and no body.
        return NetworkFlows.execute(
                new HttpRequest("GET", url, null, null, null, 28),
                new BootFetcher(null));
    }
}
