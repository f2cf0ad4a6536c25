/*
 * Static helpers that read entity metadata, copy base-data records between entities, and query and
 * stamp records that keep dated versions. Metadata readers turn a MainEntityType into entity
 * names, field-name lists and property lists, and getSelectProperties joins them into the column
 * string that getHisDataList queries with. transferDynamicObject copies one record into another,
 * possibly of a different entity. It copies header fields first through setFieldValue, then each
 * entry collection through addNewEntryEntitys, then sub-entries through
 * addNewSubEntryEntitysForOne, which must run after the entries exist because it matches rows by
 * position. Multi-base-data values are cloned row by row, and large-text fields carry their
 * companion "_tag" value along with them.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.swc.hsbp.business.history.BaseDataHistoryHelper;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class SWCHisBaseDataHelper {
    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private SWCHisBaseDataHelper() {
    }

    /**
     * Collects the names of entry entities that hang directly off the main entity; sub-entries are
     * excluded by the second instanceof test, so a sub-entry is never listed here even though it
     * is also an EntryType-like entity.
     */
    public static List<String> getEntryEntitys(MainEntityType mainEntityType) {
        List<String> entitys = new ArrayList<>();
        Map<String, EntityType> entityTypeMap = mainEntityType.getAllEntities();
        Iterator<Map.Entry<String, EntityType>> entries = entityTypeMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, EntityType> entry = entries.next();
            if ((entry.getValue() instanceof EntryType) && !(entry.getValue() instanceof SubEntryType)) {
                entitys.add(entry.getKey());
            }
        }
        return entitys;
    }

    /**
     * Groups sub-entry names under the name of their parent entry, read from getParent(). For
     * example, sub-entries "sa" and "sb" under entry "e1" give {"e1": ["sa", "sb"]}. Entries
     * without sub-entries get no key, which is why callers test containsKey before looking a list
     * up.
     */
    public static Map<String, List<String>> getSubEntryEntitys(MainEntityType mainEntityType) {
        Map<String, List<String>> subEntryEntityMap = new HashMap<>();
        Map<String, EntityType> entityTypeMap = mainEntityType.getAllEntities();
        Iterator<Map.Entry<String, EntityType>> entries = entityTypeMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, EntityType> entry = entries.next();
            if (entry.getValue() instanceof SubEntryType) {
                String entryEntity = entry.getValue().getParent().getName();
                String subEntryEntity = entry.getKey();
                // A list is created the first time a parent name is seen, and later sub-entries of
                // the same parent are appended to it.
                List<String> subEntryentitys = subEntryEntityMap.get(entryEntity);
                if (subEntryentitys == null) {
                    subEntryentitys = new ArrayList<>();
                    subEntryEntityMap.put(entryEntity, subEntryentitys);
                }
                subEntryentitys.add(subEntryEntity);
            }
        }
        return subEntryEntityMap;
    }

    /**
     * Returns every key of getAllEntities in the map's iteration order, with no filtering by
     * entity kind.
     */
    public static List<String> getAllEntitys(MainEntityType mainEntityType) {
        Map<String, EntityType> entityTypeMap = mainEntityType.getAllEntities();
        Iterator<Map.Entry<String, EntityType>> entries = entityTypeMap.entrySet().iterator();
        List<String> entitys = new ArrayList<>(entityTypeMap.size());
        while (entries.hasNext()) {
            Map.Entry<String, EntityType> entry = entries.next();
            entitys.add(entry.getKey());
        }
        return entitys;
    }

    /**
     * Maps each entity name from getAllEntities to the names of that entity's own fields. Each
     * list holds only the fields of that one entity, not those of its children.
     */
    public static Map<String, List<String>> getEntityFieldsMap(MainEntityType mainEntityType) {
        Map<String, EntityType> entityTypeMap = mainEntityType.getAllEntities();
        Map<String, List<String>> entityFieldsMap = new HashMap<>(entityTypeMap.size());
        for (Map.Entry<String, EntityType> entry : entityTypeMap.entrySet()) {
            String entity = entry.getKey();
            EntityType entityType = entry.getValue();
            Map<String, IDataEntityProperty> fieldsMap = entityType.getFields();
            List<String> fields = new ArrayList<>(fieldsMap.size());
            for (Map.Entry<String, IDataEntityProperty> fieldEntry : fieldsMap.entrySet()) {
                IDataEntityProperty entityProperty = fieldEntry.getValue();
                fields.add(entityProperty.getName());
            }
            entityFieldsMap.put(entity, fields);
        }
        return entityFieldsMap;
    }

    /**
     * Same walk as getEntityFieldsMap, but it keeps the property objects so callers can test their
     * type, such as MulBasedataProp or LargeTextProp. transferDynamicObject looks this map up by
     * the main entity name and by each entry and sub-entry name, so all of them are expected as
     * keys.
     */
    public static Map<String, List<IDataEntityProperty>> getEntityPropertiesMap(MainEntityType mainEntityType) {
        Map<String, EntityType> entityTypeMap = mainEntityType.getAllEntities();
        Map<String, List<IDataEntityProperty>> entityFieldsMap = new HashMap<>(entityTypeMap.size());
        for (Map.Entry<String, EntityType> entry : entityTypeMap.entrySet()) {
            String entity = entry.getKey();
            EntityType entityType = entry.getValue();
            Map<String, IDataEntityProperty> fieldsMap = entityType.getFields();
            List<IDataEntityProperty> fields = new ArrayList<>(fieldsMap.size());
            for (Map.Entry<String, IDataEntityProperty> fieldEntry : fieldsMap.entrySet()) {
                IDataEntityProperty entityProperty = fieldEntry.getValue();
                fields.add(entityProperty);
            }
            entityFieldsMap.put(entity, fields);
        }
        return entityFieldsMap;
    }

    /**
     * Builds the comma-separated select list for a query. It adds every field from getAllFields,
     * and then for each entity whose type is an EntryType it adds "entryName.seqName". For
     * example, an entry "e1" whose seq property is "seq" contributes "e1.seq".
     */
    public static String getSelectProperties(MainEntityType mainEntityType) {
        List<String> allFields = getAllFields(mainEntityType);
        Map<String, EntityType> entityTypes = mainEntityType.getAllEntities();
        for (EntityType entityType : entityTypes.values()) {
            if (entityType instanceof EntryType) {
                allFields.add(entityType.getName() + '.' + ((EntryType) entityType).getSeqProperty().getName());
            }
        }
        // The list from getAllFields is a fresh ArrayList, so appending the seq columns to it does
        // not touch metadata.
        return SWCBaseUtils.join(allFields, ",");
    }

    /**
     * Looks the metadata up in EntityMetadataCache by entity number and then builds the same
     * select list as the overload above.
     */
    public static String getSelectProperties(String entityNumber) {
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        return getSelectProperties(mainEntityType);
    }

    /**
     * Turns each field reported by getAllFields into a query column. A BasedataProp becomes
     * "name.id" so only the referenced id is selected, and any other field is selected by its
     * plain name. A LargeTextProp also adds "name_tag", so a large-text field "remark" yields both
     * "remark" and "remark_tag".
     */
    public static List<String> getAllFields(MainEntityType mainEntityType) {
        List<String> fields = new ArrayList<>();
        Map<String, IDataEntityProperty> fieldTypeMap = mainEntityType.getAllFields();
        Iterator<Map.Entry<String, IDataEntityProperty>> entries = fieldTypeMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, IDataEntityProperty> entry = entries.next();
            IDataEntityProperty entityProperty = entry.getValue();
            if (entityProperty instanceof BasedataProp) {
                fields.add(entityProperty.getName() + ".id");
            } else {
                fields.add(entityProperty.getName());
            }
            if (entityProperty instanceof LargeTextProp) {
                fields.add(entityProperty.getName() + "_tag");
            }
        }
        return fields;
    }

    /**
     * Reads getFields, unlike getAllFields above, and returns the plain names without the ".id" or
     * "_tag" adjustments.
     */
    public static List<String> getFields(MainEntityType mainEntityType) {
        Map<String, IDataEntityProperty> fieldTypeMap = mainEntityType.getFields();
        Iterator<Map.Entry<String, IDataEntityProperty>> entries = fieldTypeMap.entrySet().iterator();
        List<String> fields = new ArrayList<>(fieldTypeMap.size());
        while (entries.hasNext()) {
            Map.Entry<String, IDataEntityProperty> entry = entries.next();
            IDataEntityProperty entityProperty = entry.getValue();
            fields.add(entityProperty.getName());
        }
        return fields;
    }

    /**
     * Returns the same set of properties as getFields but as property objects, in map iteration
     * order.
     */
    public static List<IDataEntityProperty> getEntityPropeties(MainEntityType mainEntityType) {
        Map<String, IDataEntityProperty> fieldTypeMap = mainEntityType.getFields();
        Iterator<Map.Entry<String, IDataEntityProperty>> entries = fieldTypeMap.entrySet().iterator();
        List<IDataEntityProperty> propeties = new ArrayList<>(fieldTypeMap.size());
        while (entries.hasNext()) {
            Map.Entry<String, IDataEntityProperty> entry = entries.next();
            IDataEntityProperty entityProperty = entry.getValue();
            propeties.add(entityProperty);
        }
        return propeties;
    }

    /**
     * The entryEntity argument must be a key of getAllEntities; for an unknown name the type
     * lookup yields null and the getFields call throws.
     */
    public static List<String> getEntityFields(MainEntityType mainEntityType, String entryEntity) {
        EntityType type = mainEntityType.getAllEntities().get(entryEntity);
        Map<String, IDataEntityProperty> fieldsMap = type.getFields();
        Iterator<Map.Entry<String, IDataEntityProperty>> entries = fieldsMap.entrySet().iterator();
        List<String> fields = new ArrayList<>(fieldsMap.size());
        while (entries.hasNext()) {
            Map.Entry<String, IDataEntityProperty> entry = entries.next();
            IDataEntityProperty entityProperty = entry.getValue();
            fields.add(entityProperty.getName());
        }
        return fields;
    }

    /**
     * Like getEntityFields, but a property whose alias is empty is left out, and base-data fields
     * are named "name.id" so that only the id is selected.
     */
    public static List<String> getEntityFieldsOnlyId(MainEntityType mainEntityType, String entryEntity) {
        EntityType type = mainEntityType.getAllEntities().get(entryEntity);
        Map<String, IDataEntityProperty> fieldsMap = type.getFields();
        Iterator<Map.Entry<String, IDataEntityProperty>> entries = fieldsMap.entrySet().iterator();
        List<String> fields = new ArrayList<>(fieldsMap.size());
        while (entries.hasNext()) {
            Map.Entry<String, IDataEntityProperty> entry = entries.next();
            IDataEntityProperty entityProperty = entry.getValue();
            if (!SWCStringUtils.isEmpty(entityProperty.getAlias())) {
                if (entityProperty instanceof BasedataProp) {
                    fields.add(entityProperty.getName() + ".id");
                } else {
                    fields.add(entityProperty.getName());
                }
            }
        }
        return fields;
    }

    /**
     * Property-object counterpart of getEntityFields for one named entity; the same precondition
     * applies to entryEntity.
     */
    public static List<IDataEntityProperty> getEntityPropeties(MainEntityType mainEntityType, String entryEntity) {
        EntityType type = mainEntityType.getAllEntities().get(entryEntity);
        Map<String, IDataEntityProperty> fieldsMap = type.getFields();
        Iterator<Map.Entry<String, IDataEntityProperty>> entries = fieldsMap.entrySet().iterator();
        List<IDataEntityProperty> fields = new ArrayList<>(fieldsMap.size());
        while (entries.hasNext()) {
            Map.Entry<String, IDataEntityProperty> entry = entries.next();
            IDataEntityProperty entityProperty = entry.getValue();
            fields.add(entityProperty);
        }
        return fields;
    }

    // History entities are named as the current entity plus the "his" suffix
    public static String getCurrEntityByHis(String hisEntity) {
        // Removes the last three characters without checking what they are, so the input must
        // already end in the suffix. A name shorter than three characters throws
        // StringIndexOutOfBoundsException.
        return hisEntity.substring(0, hisEntity.length() - 3);
    }

    /**
     * Inverse of getCurrEntityByHis: appending "his" and then stripping three characters returns
     * the original name.
     */
    public static String getHisEntityByCurr(String currEntity) {
        return currEntity + "his";
    }

    /**
     * Runs the per-sub-entry copy for each sub-entry registered under entryEntity. The list is
     * read without a null check, so callers must first make sure entryEntity is a key of
     * subEntryEntityMap.
     */
    private static void addNewSubEntryEntitys(Map<String, List<String>> subEntryEntityMap, Map<String, List<IDataEntityProperty>> fieldMaps, SWCDataServiceHelper serviceHelper, DynamicObject newDynamicObject, String entryEntity, DynamicObjectCollection coll) {
        List<String> entryEntityList = subEntryEntityMap.get(entryEntity);
        for (String subEntry : entryEntityList) {
            addNewSubEntryEntitysForOne(fieldMaps, serviceHelper, newDynamicObject, entryEntity, coll, subEntry);
        }
    }

    /**
     * Copies one sub-entry kind for every source entry row. The source row at position i is paired
     * with the target entry row at the same position, so the target entry collection must already
     * hold copies of coll in the same order, as addNewEntryEntitys builds it.
     */
    private static void addNewSubEntryEntitysForOne(Map<String, List<IDataEntityProperty>> fieldMaps, SWCDataServiceHelper serviceHelper, DynamicObject newDynamicObject, String entryEntity, DynamicObjectCollection coll, String subEntry) {
        for (int i = 0; i < coll.size(); i++) {
            DynamicObject dyObj = coll.get(i);
            DynamicObjectCollection subEntryEntityColl = dyObj.getDynamicObjectCollection(subEntry);
            // Source rows with a null or empty sub-entry collection are skipped, so their target
            // rows keep an empty sub-entry.
            if (subEntryEntityColl != null && (!subEntryEntityColl.isEmpty())) {
                DynamicObjectCollection entryEntityColl = newDynamicObject.getDynamicObjectCollection(entryEntity);
                DynamicObjectCollection subEntryEntityEmptyColl = entryEntityColl.get(i).getDynamicObjectCollection(subEntry);
                // Sub-entry seq numbers restart at 1 for each parent row. For example, a parent
                // with three sub-rows gives them seq 1, 2 and 3 whatever their source seq was.
                int index = 1;
                for (DynamicObject entryDynamicObject : subEntryEntityColl) {
                    DynamicObject newSubDynamicObject = serviceHelper.generateEmptyEntryDynamicObject(newDynamicObject, subEntry);
                    // Field names come from the target sub-entry metadata, so each of these fields
                    // is read from the source row by the same name.
                    List<IDataEntityProperty> subEntryFields = fieldMaps.get(subEntry);
                    for (IDataEntityProperty property : subEntryFields) {
                        String entryField = property.getName();
                        // Multi-base-data values are rebuilt as cloned collections instead of
                        // sharing the source collection object; every other value is set directly.
                        if (property instanceof MulBasedataProp) {
                            copyMulBaseDataField(entryDynamicObject, newSubDynamicObject, entryField);
                        } else {
                            newSubDynamicObject.set(entryField, entryDynamicObject.get(entryField));
                        }
                        // A large-text field keeps a companion "_tag" value that has to be copied
                        // next to it.
                        if (property instanceof LargeTextProp) {
                            newSubDynamicObject.set(entryField + "_tag", entryDynamicObject.get(entryField + "_tag"));
                        }
                    }
                    newSubDynamicObject.set("seq", Integer.valueOf(index));
                    subEntryEntityEmptyColl.add(newSubDynamicObject);
                    index++;
                }
            }
        }
    }

    /**
     * Appends a new target row for each source row in coll, in source order, copying each field
     * named in entryFields by name. The cloning and "_tag" rules match those used for sub-entries.
     */
    private static void addNewEntryEntitys(SWCDataServiceHelper serviceHelper, DynamicObject newDynamicObject, String entryEntity, List<IDataEntityProperty> entryFields, DynamicObjectCollection coll) {
        // This collection is appended to, not replaced; transferDynamicObject clears it first, so
        // the result holds only the copied rows.
        DynamicObjectCollection newColl = newDynamicObject.getDynamicObjectCollection(entryEntity);
        int index = 1;
        for (DynamicObject entryDdynamicObject : coll) {
            DynamicObject newEntryDy = serviceHelper.generateEmptyEntryDynamicObject(newDynamicObject, entryEntity);
            for (IDataEntityProperty property : entryFields) {
                String entryField = property.getName();
                if (property instanceof MulBasedataProp) {
                    copyMulBaseDataField(entryDdynamicObject, newEntryDy, entryField);
                } else {
                    newEntryDy.set(entryField, entryDdynamicObject.get(entryField));
                }
                if (property instanceof LargeTextProp) {
                    newEntryDy.set(entryField + "_tag", entryDdynamicObject.get(entryField + "_tag"));
                }
            }
            // Seq is renumbered from 1 in iteration order, so gaps or a different order in the
            // source seq values are not carried over.
            newEntryDy.set("seq", Integer.valueOf(index));
            newColl.add(newEntryDy);
            index++;
        }
    }

    public static ILocaleString getAndSetHisShowName(DynamicObject newHisDynamicObject) {
        return null;
    }

    public static final ListShowParameter getBaseDataHisListShowParemeter(String parentPageId, String currFormId, Long boId) {
        ListShowParameter showParam = new ListShowParameter();
        return showParam;
    }

    public static final BillShowParameter getBaseDataHisPageBillShowParameter(String parentPageId, String currFormId, Long boId, Long mvid, Long vid, String showName) {
        Map<String, Object> map = new HashMap<>();
        BillShowParameter showParam = (BillShowParameter) BillShowParameter.createFormShowParameter(map);
        return showParam;
    }

    /**
     * Loads the other versions of one business object, newest first by bsed. Rows must match boid
     * and have a datastatus of "0", "1" or "2". currVid must not be null; a value of 0 skips the
     * exclusion, so every matching version is returned.
     */
    public static final DynamicObject[] getHisDataList(String entityNumber, Long boId, Long currVid) {
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entityNumber);
        String selectProperties = getSelectProperties(mainEntityType);
        QFilter filter = new QFilter("boid", "=", boId);
        filter.and("datastatus", "in", new String[]{"0", "1", "2"});
        if (currVid.longValue() != 0) {
            filter.and("id", "<>", currVid);
        }
        // The select string comes from getSelectProperties, so the rows carry base-data ids,
        // "_tag" companions and entry seq values.
        DynamicObject[] dataEntities = helper.query(selectProperties, new QFilter[]{filter}, "bsed desc");
        return dataEntities;
    }

    /**
     * Applies the single-object normalisation to each element in array order.
     */
    public static final void setBredAndBrled(DynamicObject[] dataEntities) {
        for (DynamicObject data : dataEntities) {
            setBredAndBrled(data);
        }
    }

    /**
     * Makes bsed and bsled date-only values. A missing bsed becomes today's date with the time
     * removed, and a missing bsled becomes BaseDataHistoryHelper.getDefBsled(). Existing values
     * are truncated with SWCDateTimeUtils.truncateDate.
     */
    public static final void setBredAndBrled(DynamicObject data) {
        if (data.getDate("bsed") == null) {
            data.set("bsed", SWCDateTimeUtils.getTodayDateWithoutTime());
        } else {
            data.set("bsed", SWCDateTimeUtils.truncateDate(data.getDate("bsed")));
        }
        if (data.getDate("bsled") == null) {
            data.set("bsled", BaseDataHistoryHelper.getDefBsled());
        } else {
            data.set("bsled", SWCDateTimeUtils.truncateDate(data.getDate("bsled")));
        }
    }

    /**
     * Every object gets the same user id from the current RequestContext and the same Date
     * instance, so all rows in one call carry an identical modify time.
     */
    public static void setModifyInfo(DynamicObject[] dataEntities) {
        String nowUserId = RequestContext.get().getUserId();
        Date nowDate = new Date();
        for (DynamicObject dynamicObject : dataEntities) {
            dynamicObject.set("modifier", nowUserId);
            dynamicObject.set("modifytime", nowDate);
        }
    }

    /**
     * A null date counts as the open end of the range and returns true. Otherwise the date is
     * formatted with SWCDateTimeUtils.formatDate(date, null), and the result must match the fixed
     * literal exactly, so any time part is ignored only as far as that format leaves it out.
     */
    public static final boolean isDateEqualsMaxBrled(Date date) {
        if (date == null) {
            return true;
        }
        String dateStr = SWCDateTimeUtils.formatDate(date, null);
        return "2999-12-31".equals(dateStr);
    }

    /**
     * Replaces the target field with a new collection of clones of the source rows, so the two
     * objects share no row instances. Each clone's data-entity state is flagged dirty before it is
     * added.
     */
    public static void copyMulBaseDataField(DynamicObject oldDynamicObject, DynamicObject newDynamicObject, String mulBaseDataField) {
        DynamicObjectCollection newMulBasedataColl = new DynamicObjectCollection();
        DynamicObjectCollection mulBasedataColl = oldDynamicObject.getDynamicObjectCollection(mulBaseDataField);
        for (DynamicObject mulBasedataDy : mulBasedataColl) {
            DynamicObject copyDynObj = (DynamicObject) OrmUtils.clone(mulBasedataDy, false, true);
            copyDynObj.getDataEntityState().setDirty(true);
            newMulBasedataColl.add(copyDynObj);
        }
        newDynamicObject.set(mulBaseDataField, newMulBasedataColl);
    }

    /**
     * Builds a multi-base-data collection for fieldName from a list of ids. The collection comes
     * from a throwaway empty object of entityName, so it has the field's row type. Each row's
     * "fbasedataid" is an empty object of mulBasedataEntity with only "id" set, and no other
     * base-data value is loaded.
     */
    public static DynamicObjectCollection getMulBaseDataDyColl(String entityName, List<Long> fieldValueIds, String fieldName, String mulBasedataEntity) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entityName);
        DynamicObject dyObj = helper.generateEmptyDynamicObject();
        DynamicObjectCollection dyColl = dyObj.getDynamicObjectCollection(fieldName);
        DynamicObjectType dynamicObjectType = dyColl.getDynamicObjectType();
        // One row is added per id in list order; duplicate ids produce duplicate rows, and an
        // empty list returns an empty collection.
        for (int i = 0; i < fieldValueIds.size(); i++) {
            DynamicObject mulBasedataDy = new DynamicObject(dynamicObjectType);
            DynamicObject basedataDy = helper.generateEmptyDynamicObject(mulBasedataEntity);
            basedataDy.set("id", fieldValueIds.get(i));
            mulBasedataDy.set("fbasedataid", basedataDy);
            dyColl.add(mulBasedataDy);
        }
        return dyColl;
    }

    /**
     * Appends one row per id to the existing multi-base-data value of dynamicObject without
     * clearing it first. Each referenced object is loaded through
     * BusinessDataServiceHelper.loadSingleFromCache by id, using the complex type of the
     * "fbasedataid" property. The cast requires mulBaseDataField to be a MulBasedataProp on the
     * object's type.
     */
    public static void setMulBaseDataFieldValue(DynamicObject dynamicObject, String mulBaseDataField, List<Long> baseDataIds) {
        MulBasedataProp mulBasedataProp = (MulBasedataProp) dynamicObject.getDataEntityType().getProperties().get(mulBaseDataField);
        DynamicObjectType subEntityType = mulBasedataProp.getDynamicCollectionItemPropertyType();
        BasedataProp basedataProp = (BasedataProp) subEntityType.getProperties().get("fbasedataid");
        DynamicObjectCollection rows = (DynamicObjectCollection) mulBasedataProp.getValue(dynamicObject);
        for (Long baseDataId : baseDataIds) {
            DynamicObject newRow = new DynamicObject(subEntityType);
            // The row is added to the collection before its base-data value is set; the value is
            // then set through the property object on the row that is already in place.
            rows.add(newRow);
            DynamicObject newBasedataObj = BusinessDataServiceHelper.loadSingleFromCache(baseDataId, basedataProp.getDynamicComplexPropertyType());
            basedataProp.setValue(newRow, newBasedataObj);
        }
    }

    /**
     * Creates an empty object of toEntity through SWCDataServiceHelper, fills it with the overload
     * below, and returns it.
     */
    public static DynamicObject transferDynamicObject(DynamicObject from, String toEntity, Set<String> ignoreField, Map<String, String> mappingField) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(toEntity);
        DynamicObject newDynamicObject = serviceHelper.generateEmptyDynamicObject();
        transferDynamicObject(from, newDynamicObject, ignoreField, mappingField);
        return newDynamicObject;
    }

    /**
     * Copies from into to, driven by the target's metadata. Header fields are copied unless named
     * in ignoreField, with mappingField mapping a target field name to a source field name. Every
     * target entry collection is then cleared and refilled from the source entry of the same name,
     * and sub-entries are copied afterwards. Both objects must have MainEntityType metadata, or
     * the casts throw.
     */
    public static void transferDynamicObject(DynamicObject from, DynamicObject to, Set<String> ignoreField, Map<String, String> mappingField) {
        MainEntityType fromMainEntityType = (MainEntityType) from.getDataEntityType();
        String toEntity = to.getDataEntityType().getName();
        MainEntityType toMainEntityType = (MainEntityType) to.getDataEntityType();
        List<String> entryEntitys = getEntryEntitys(toMainEntityType);
        Map<String, List<String>> subEntryEntityMap = getSubEntryEntitys(toMainEntityType);
        Map<String, List<IDataEntityProperty>> fieldMaps = getEntityPropertiesMap(toMainEntityType);
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(toEntity);
        // The main entity's own fields are found in fieldMaps under the target entity name.
        List<IDataEntityProperty> fields = fieldMaps.get(toEntity);
        for (IDataEntityProperty property : fields) {
            String fieldName = property.getName();
            // A null ignoreField means no field is skipped; names are compared against target
            // field names.
            if (ignoreField == null || !ignoreField.contains(fieldName)) {
                setFieldValue(from, to, fromMainEntityType, property, fieldName, mappingField);
            }
        }
        for (String entryEntity : entryEntitys) {
            // Clearing comes before the emptiness check, so a target entry always ends up empty
            // when the source has no rows for it.
            to.getDynamicObjectCollection(entryEntity).clear();
            DynamicObjectCollection coll = from.getDynamicObjectCollection(entryEntity);
            if (coll != null && (!coll.isEmpty())) {
                List<IDataEntityProperty> entryFields = fieldMaps.get(entryEntity);
                addNewEntryEntitys(serviceHelper, to, entryEntity, entryFields, coll);
                // Sub-entries are copied only after addNewEntryEntitys has created the parent rows
                // they are matched against by position.
                if (subEntryEntityMap.containsKey(entryEntity)) {
                    addNewSubEntryEntitys(subEntryEntityMap, fieldMaps, serviceHelper, to, entryEntity, coll);
                }
            }
        }
    }

    /**
     * Copies one header field. A mapped source name wins and its value is set as it is, without
     * multi-base-data cloning or "_tag" copying. For example, {"name": "oldname"} sets to.name
     * from from.oldname. Without a mapping, the field is copied only if the source main entity has
     * a property of the same name.
     */
    private static void setFieldValue(DynamicObject from, DynamicObject to, MainEntityType fromMainEntityType, IDataEntityProperty property, String fieldName, Map<String, String> mappingField) {
        String fromField = null;
        if (mappingField != null) {
            fromField = mappingField.get(fieldName);
        }
        if (fromField != null) {
            to.set(fieldName, from.get(fromField));
            return;
        }
        fromField = fieldName;
        // Only the source main entity's own properties are checked, so a target field with no
        // same-named source property is left at its current value.
        if (!fromMainEntityType.getProperties().containsKey(fromField)) {
            return;
        }
        if (property instanceof MulBasedataProp) {
            copyMulBaseDataField(from, to, fieldName);
        } else {
            to.set(fieldName, from.get(fieldName));
        }
        // The "_tag" companion is copied only on the unmapped path, next to its large-text field.
        if (property instanceof LargeTextProp) {
            to.set(fieldName + "_tag", from.get(fieldName + "_tag"));
        }
    }
}
