// Stand-in for the platform's request-context creator: makes a context for an account of a tenant the current one.
package kd.bos.context;

public final class RequestContextCreator {

    private RequestContextCreator() {
    }

    public static RequestContext createForPreheat(String tenantId, String accountId) {
        RequestContext ctx = RequestContext.copy(RequestContext.get());
        ctx.setTenantId(tenantId);
        ctx.setAccountId(accountId);
        RequestContext.set(ctx);
        return ctx;
    }
}
