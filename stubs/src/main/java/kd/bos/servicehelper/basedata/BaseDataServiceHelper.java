// Stand-in for the platform's base-data service helper. Exchange rates are the stored "bd_exrate" rows. Base-data
// control (which organisations may use which rows): a row with a "createorg" is that organisation's, one without is public.
package kd.bos.servicehelper.basedata;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class BaseDataServiceHelper {

    private BaseDataServiceHelper() {
    }

    /** Filter of the rows of the base-data entity that the organisation may use: its own rows and the public ones. */
    public static QFilter getBaseDataFilter(String entityId, Long orgId) {
        return new QFilter("createorg", "=", orgId).or(new QFilter("createorg", "=", 0L));
    }

    /**
     * Filter of the rows the organisations may use. A row belongs to one organisation or to all, so no organisation
     * refers to another's rows and isRemoveDup has nothing to drop.
     */
    public static QFilter getBaseDataFilter(String entityId, List<Long> orgIds, boolean isRemoveDup) {
        return new QFilter("createorg", "in", orgIds).or(new QFilter("createorg", "=", 0L));
    }

    /** The fields of the rows matching the filter that the organisation may use. */
    public static DynamicObjectCollection queryBaseData(String entityId, Long orgId, QFilter filter, String fields) {
        return QueryServiceHelper.query(entityId, fields, new QFilter[] {filter, getBaseDataFilter(entityId, orgId)});
    }

    /**
     * Rate between two currencies on a date: {quoteType (Boolean), exchangeRate (BigDecimal)} of the stored
     * "bd_exrate" row of the pair and rate type in force that day (the latest effective one), or null.
     */
    public static Map<String, Object> getExchangeRateMap(Long originalCurrencyId, Long targetCurrencyId,
            Long exchangeRateTypeId, Date date) {
        Date day = DateUtils.truncate(date, Calendar.DATE);
        QFilter filter = new QFilter("sourcecurrency", "=", originalCurrencyId)
                .and("targetcurrency", "=", targetCurrencyId).and("ratetype", "=", exchangeRateTypeId)
                .and("effectdate", "<=", day)
                .and(QFilter.isNull("expirydate").or("expirydate", ">=", day));
        DynamicObjectCollection rows = QueryServiceHelper.query("bd_exrate",
                "quotetype,exchangerate", new QFilter[]{filter}, "effectdate desc", 1);
        if (rows.isEmpty()) {
            return null;
        }
        Map<String, Object> rate = new HashMap<>(4);
        rate.put("quoteType", rows.get(0).getBoolean("quotetype"));
        rate.put("exchangeRate", rows.get(0).getBigDecimal("exchangerate"));
        return rate;
    }
}
