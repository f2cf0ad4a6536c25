/*
 * Compares submitted entity records against their stored copies and reports which of the given
 * protected fields each record changed. checkFieldNotAllowedModify collects the ids and loads the
 * stored rows in one query through getModifyNotAllowedData. It then compares each listed field
 * with a rule chosen by property type, and joins the display names of changed fields into one
 * error message per record. A record with no stored row, or with no changed field, gets no entry
 * in the result.
 */
package kd.swc.hsbp.business.util;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.enums.SWCErrorInfoEnum;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 实体单据不允许修改的字段检查类
 */
public class ModifyNotAllowedHelper {

    /**
     * The private constructor leaves the static methods as the only way to use the class.
     */
    private ModifyNotAllowedHelper() {}

    /**
     * 校验更新的单据字段是否允许修改
     *
     * @param entityDys          校验的实体数据包
     * @param unModifiedFields   不允许修改的字段
     */
    public static Map<DynamicObject, String> checkFieldNotAllowedModify(Collection<DynamicObject> entityDys, List<String> unModifiedFields) {
        // Null or empty input returns an empty map without querying.
        if (entityDys == null || entityDys.size() == 0) {
            return new HashMap<>(0);
        }

        List<Long> entityIds = entityDys.stream().map(entityDy -> entityDy.getLong("id")).collect(Collectors.toList());
        // The entity name is taken from the first record only, so all records are expected to
        // share one entity type.
        Map<Long, DynamicObject> modifyNotAllowedData = getModifyNotAllowedData(entityDys.iterator().next().getDataEntityType().getName(), entityIds);

        Map<DynamicObject, String> errEntityMap = new HashMap<>(entityDys.size());

        for (DynamicObject entityDy : entityDys) {
            long entityId = entityDy.getLong("id");
            DynamicObject entityDyInDb = modifyNotAllowedData.get(entityId);
            // A record whose id has no stored row is skipped, so it is never reported.
            if (entityDyInDb == null) {
                continue;
            }
            DataEntityPropertyCollection properties = entityDyInDb.getDataEntityType().getProperties();
            final StringJoiner unModifiedFieldSj = new StringJoiner(MultiLangHelper.getMultiLangCommaDelimiter());

            for (String unModifiedField : unModifiedFields) {
                boolean isInvalid = false;
                // The field is looked up on the stored row's type, and its display name is read
                // before any comparison so it is ready for the message.
                final IDataEntityProperty iDataEntityProperty = properties.get(unModifiedField);
                LocaleString displayName = iDataEntityProperty.getDisplayName();
                if (iDataEntityProperty instanceof BasedataProp) {
                    // Basedata fields are compared by referenced id; for example, stored 101
                    // against submitted 102 marks the field as changed.
                    isInvalid = entityDyInDb.getLong(unModifiedField + ".id") != entityDy.getLong(unModifiedField + ".id");
                } else if (iDataEntityProperty instanceof BigIntProp) {
                    // Big-int and integer fields are both compared as long values.
                    isInvalid = entityDy.getLong(unModifiedField) != entityDyInDb.getLong(unModifiedField);
                } else if (iDataEntityProperty instanceof IntegerProp) {
                    isInvalid = entityDy.getLong(unModifiedField) != entityDyInDb.getLong(unModifiedField);
                } else if (iDataEntityProperty instanceof DecimalProp) {
                    BigDecimal newVal = entityDy.getBigDecimal(unModifiedField);
                    BigDecimal oldVal = entityDyInDb.getBigDecimal(unModifiedField);
                    // compareTo ignores scale, so 1.0 against 1.00 counts as unchanged. One null
                    // and one non-null value counts as changed, and two nulls as unchanged.
                    isInvalid = (newVal == null && oldVal != null) || (newVal != null && oldVal == null) || (newVal != null && oldVal != null && newVal.compareTo(oldVal) != 0);
                } else if (iDataEntityProperty instanceof TextProp || iDataEntityProperty instanceof ComboProp) {
                    // Text and combo fields are compared as strings through SWCStringUtils.equals.
                    isInvalid = !SWCStringUtils.equals(entityDy.getString(unModifiedField), entityDyInDb.getString(unModifiedField));
                }

                // Fields of any other property type leave isInvalid false, so they are never
                // reported even when listed.
                if (isInvalid) {
                    unModifiedFieldSj.add(SWCErrorInfoEnum.COMMON_QUOTES.getErrInfo(displayName.getLocaleValue()));
                }
            }
            // For example, if fields A and B both changed, their quoted display names are joined
            // with the locale's comma and wrapped in the not-allowed message.
            if (unModifiedFieldSj.length() > 0) {
                errEntityMap.put(entityDy, SWCErrorInfoEnum.COMMON_DATA_MODIFY_NOT_ALLOWED.getErrInfo(unModifiedFieldSj.toString()));
            }
        }
        return errEntityMap;
    }

    /**
     * 获取判断是否可以修改单据的原始信息
     *
     * @param entityNumber  实体单据编号
     */
    private static Map<Long, DynamicObject> getModifyNotAllowedData(String entityNumber, List<Long> entityIds) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entityNumber);
        QFilter filter = new QFilter("id", QCP.in, entityIds);
        DynamicObject[] cfgData = helper.loadDynamicObjectArray(filter.toArray());
        // A null load result yields an empty map, so every record is then skipped.
        if (cfgData == null) {
            return new HashMap<>(0);
        }
        // If ids repeat, the merge function keeps the first row loaded.
        return Arrays.stream(cfgData).collect(Collectors.toMap(cfgDy -> cfgDy.getLong("id"), cfgDy -> cfgDy, (oldVal, newVal) -> oldVal));
    }
}
