// Stand-in for the platform's base-data service helper. Base-data control (which organisations may use which rows) and
// exchange rates are stored data: reading them from the entity store belongs to a later issue.
package kd.bos.servicehelper.basedata;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class BaseDataServiceHelper {

    private BaseDataServiceHelper() {
    }

    /** Filter of the rows of the base-data entity that the organisation may use. */
    public static QFilter getBaseDataFilter(String entityId, Long orgId) {
        throw new UnsupportedOperationException(
                "BaseDataServiceHelper.getBaseDataFilter: base-data control is not in the store yet");
    }

    /** Filter of the rows the organisations may use; isRemoveDup drops rows shared from other organisations twice. */
    public static QFilter getBaseDataFilter(String entityId, List<Long> orgIds, boolean isRemoveDup) {
        throw new UnsupportedOperationException(
                "BaseDataServiceHelper.getBaseDataFilter: base-data control is not in the store yet");
    }

    /** The fields of the rows matching the filter that the organisation may use. */
    public static DynamicObjectCollection queryBaseData(String entityId, Long orgId, QFilter filter, String fields) {
        throw new UnsupportedOperationException(
                "BaseDataServiceHelper.queryBaseData: base-data control is not in the store yet");
    }

    /** Rate between two currencies on a date: {quoteType (Boolean), exchangeRate (BigDecimal)}, or null. */
    public static Map<String, Object> getExchangeRateMap(Long originalCurrencyId, Long targetCurrencyId,
            Long exchangeRateTypeId, Date date) {
        throw new UnsupportedOperationException(
                "BaseDataServiceHelper.getExchangeRateMap: exchange rates are not in the store yet");
    }
}
