/*
 * Looks up the rate between two currencies for a rate type and date through the platform base-data
 * service, and wraps the result as an ExchangeRateInfo; it returns null whenever no usable rate
 * comes back.
 */
package kd.swc.hsbp.business.exchangerate.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;

public class ExchangeRateHelper {
    public ExchangeRateHelper() {
    }

    public static ExchangeRateInfo getExchangeRateInfo(Long originalCurrencyId, Long targetCurrencyId, Long exchangeRateTypeId, Date conversionDate) {
        // Any null or zero id, or a null date, ends the lookup with null before the service is
        // called.
        if (originalCurrencyId != null && originalCurrencyId != 0 && targetCurrencyId != null && targetCurrencyId != 0 && exchangeRateTypeId != null && exchangeRateTypeId != 0 && conversionDate != null) {
            // Identical currencies also give null rather than a rate of one, so a null result
            // covers both this case and a missing rate.
            if (originalCurrencyId.equals(targetCurrencyId)) {
                return null;
            } else {
                Map<String, Object> exchangeRateByRules = BaseDataServiceHelper.getExchangeRateMap(originalCurrencyId, targetCurrencyId, exchangeRateTypeId, conversionDate);
                if (exchangeRateByRules == null) {
                    return null;
                } else {
                    Boolean quoteType = (Boolean)exchangeRateByRules.get("quoteType");
                    BigDecimal exchangeRate = (BigDecimal)exchangeRateByRules.get("exchangeRate");
                    // Both map entries must be present; a map lacking either the quote type or the
                    // rate also yields null.
                    return exchangeRate != null && quoteType != null ? new ExchangeRateInfo(quoteType, exchangeRate) : null;
                }
            }
        } else {
            return null;
        }
    }
}
