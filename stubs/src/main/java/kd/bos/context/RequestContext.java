// Stand-in for the platform's request context: the current user, org, account, tenant, language and session of a thread.
package kd.bos.context;

import java.io.Serializable;

import kd.bos.lang.Lang;

public class RequestContext implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    /**
     * Each new context in this stub starts as user 1 of org 1, with a fixed account, tenant and
     * session and zh_CN as language; the platform's context carries the values of the actual login
     * instead.
     */
    private long currUserId = 1L;
    private long orgId = 1L;
    private String accountId = "1";
    private String tenantId = "tenant";
    private String globalSessionId = "session-1";
    private Lang lang = Lang.zh_CN;

    public static RequestContext get() {
        return getOrCreate();
    }

    public static RequestContext getOrCreate() {
        RequestContext ctx = CURRENT.get();
        if (ctx == null) {
            ctx = new RequestContext();
            CURRENT.set(ctx);
        }
        return ctx;
    }

    public static void set(RequestContext ctx) {
        CURRENT.set(ctx);
    }

    public static RequestContext copy(RequestContext source) {
        RequestContext ctx = new RequestContext();
        if (source != null) {
            ctx.currUserId = source.currUserId;
            ctx.orgId = source.orgId;
            ctx.accountId = source.accountId;
            ctx.tenantId = source.tenantId;
            ctx.globalSessionId = source.globalSessionId;
            ctx.lang = source.lang;
        }
        return ctx;
    }

    public static RequestContext copyAndSet(RequestContext source) {
        RequestContext ctx = copy(source);
        CURRENT.set(ctx);
        return ctx;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public void setGlobalSessionId(String globalSessionId) {
        this.globalSessionId = globalSessionId;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }
}
