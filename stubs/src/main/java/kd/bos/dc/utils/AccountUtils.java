// Stand-in for the platform's account utilities. The stand-in environment has one data centre: the account of the
// current request.
package kd.bos.dc.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dc.api.model.Account;

public final class AccountUtils {

    private AccountUtils() {
    }

    public static List<Account> getAllAccountsOfCurrentEnv() {
        RequestContext ctx = RequestContext.get();
        List<Account> accounts = new ArrayList<>(1);
        accounts.add(new Account(ctx.getTenantId(), ctx.getAccountId()));
        return accounts;
    }
}
