/*
 * Adds a User-Agent header with the agent string it was built with to the request it is run on,
 * logging the request's agent first.
 */
package unnamed;

import java.util.List;

public final class AddUserAgentHeader extends SuspendLambda implements Function4 {
    public RequestContext request;
    public final String userAgent;

    public AddUserAgentHeader(String userAgent, Continuation2 continuation2) {
        super(4, continuation2);
        this.userAgent = userAgent;
    }

    /**
     * Makes a fresh copy bound to the given request and continuation, then runs its body at once,
     * so this instance's own request field is never set.
     */
    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        ChainScope chainScope = (ChainScope) obj;
        RequestContext context = (RequestContext) obj2;
        Continuation2 continuation2 = (Continuation2) obj4;

        AddUserAgentHeader ua = new AddUserAgentHeader(this.userAgent, continuation2);
        ua.request = context;

        ua.invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the resumed value is a failure result, before the request is touched.
        ResultKt.throwOnFailure(obj);
        RequestContext requestContext = this.request;

        Logger.DEFAULT.debug("Adding User-Agent header: agent for " + requestContext.agent);

        List<String> list = HeaderDefaults.headers;
        requestContext.headers.append("User-Agent", this.userAgent);

        return Unit.INSTANCE;
    }
}
