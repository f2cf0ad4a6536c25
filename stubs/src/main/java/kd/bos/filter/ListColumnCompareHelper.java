// Stand-in for the platform's ListColumnCompareHelper: writes the filter operators of a grid or list column into its column meta.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;

public final class ListColumnCompareHelper {

    private ListColumnCompareHelper() {
    }

    /**
     * Puts the column's compare operators under "compareTypes" (ids, minus excludedCompareTypeIds)
     * and its filter type under "filterType" (type when given, otherwise "default"). A column
     * without a filter field is marked "filter" false. The compare-name map, entity id, the two
     * functions and the mobile flag are not used by the stand-in.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void setColumnCompareOperators(FilterField filterField, Map<String, Object> column, Map compareNames,
            String entityId, String type, Function compareTypeFilter, Function compareTypeName,
            List excludedCompareTypeIds, boolean mobile) {
        if (filterField == null) {
            column.put("filter", false);
            return;
        }
        List<String> ids = new ArrayList<>();
        for (CompareType compareType : filterField.getCompareTypes()) {
            if (excludedCompareTypeIds == null || !excludedCompareTypeIds.contains(compareType.getId())) {
                ids.add(compareType.getId());
            }
        }
        column.put("compareTypes", ids);
        column.put("filterType", type == null ? "default" : type);
    }
}
