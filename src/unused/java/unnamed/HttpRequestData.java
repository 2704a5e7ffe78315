/*
 * Carries one outgoing HTTP request: URL, method, headers, body, the coroutine Job it runs under
 * and an attribute context. The constructor also exposes the key set of an optional config map
 * that the attributes hold under RequestKeys.CONFIG_MAP.
 */
package unnamed;

import java.util.Map;
import java.util.Set;

import kotlinx.coroutines.Job;

public final class HttpRequestData {
    public final UrlSpec url;
    public final HttpMethod method;
    public final HeaderSet headers;
    public final Content body;
    public final Job executionContext;
    public final RequestContext attributes;
    public final Set keys;

    public HttpRequestData(UrlSpec urlSpec, HttpMethod httpMethod, HeaderSet headerSet, Content content, Job job, RequestContext requestContext) {
        Set keySet;
        // getClass() acts as a null check: a null method, job or context throws
        // NullPointerException, while url, headers and body are not checked.
        httpMethod.getClass();
        job.getClass();
        requestContext.getClass();
        this.url = urlSpec;
        this.method = httpMethod;
        this.headers = headerSet;
        this.body = content;
        this.executionContext = job;
        this.attributes = requestContext;
        Map map = (Map) requestContext.getOrNull(RequestKeys.CONFIG_MAP);
        // If the attributes hold no such map, or its keySet() returns null, keys falls back to
        // n01.c.
        this.keys = (map == null || (keySet = map.keySet()) == null) ? n01.c : keySet;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("HttpRequestData(url=");
        sb.append(this.url);
        sb.append(", method=");
        sb.append(this.method);
        sb.append(")");
        return sb.toString();
    }
}
