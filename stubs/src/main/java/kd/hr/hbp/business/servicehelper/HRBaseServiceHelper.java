// Stand-in for the HR base layer's entity helper: reads and writes one entity through the platform's data services.
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.impl.EntityStore;
import kd.bos.orm.impl.QueryEngine;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * query/queryOne/load give whole objects (entries and basedata); queryOriginal* give plain rows of the selected
 * fields. A single filter given where a key is expected is used as the filter.
 */
public class HRBaseServiceHelper {
    private String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    private static QFilter[] byKey(Object pkOrFilter) {
        if (pkOrFilter instanceof QFilter) {
            return new QFilter[]{(QFilter) pkOrFilter};
        }
        return new QFilter[]{new QFilter("id", "=", pkOrFilter)};
    }

    private static QFilter[] byKeys(Object[] pks) {
        return new QFilter[]{new QFilter("id", "in", pks)};
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entityName, selectProperties, filters);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return BusinessDataServiceHelper.load(entityName, selectProperties, filters, orderBy);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy, int top) {
        return BusinessDataServiceHelper.load(entityName, selectProperties, filters, orderBy, top);
    }

    public DynamicObject[] query(Object[] pks) {
        return BusinessDataServiceHelper.load(entityName, null, byKeys(pks));
    }

    public DynamicObject queryOne(Object pk) {
        return queryOne(null, pk);
    }

    public DynamicObject queryOne(QFilter[] filters) {
        return queryOne(null, filters);
    }

    public DynamicObject queryOne(String selectProperties, Object pkOrFilter) {
        return queryOne(selectProperties, byKey(pkOrFilter));
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingle(entityName, selectProperties, filters);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters, String orderBy) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(entityName, selectProperties, filters, orderBy, 1);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOriginalOne(String selectFields, Object pkOrFilter) {
        return queryOriginalOne(selectFields, byKey(pkOrFilter));
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        return QueryServiceHelper.queryOne(entityName, selectFields, filters);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return QueryServiceHelper.query(entityName, selectFields, filters);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBy) {
        return QueryServiceHelper.query(entityName, selectFields, filters, orderBy);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return BusinessDataServiceHelper.load(entityName, null, filters);
    }

    public DynamicObject loadSingleFromCache(Object pk) {
        return BusinessDataServiceHelper.loadSingleFromCache(pk, entityName);
    }

    public int count(QFilter[] filters) {
        return QueryEngine.find(entityName, filters, null).size();
    }

    public boolean isExists(Object pk) {
        return QueryServiceHelper.exists(entityName, pk);
    }

    public boolean isExists(QFilter[] filters) {
        return QueryServiceHelper.exists(entityName, filters);
    }

    public Object[] save(DynamicObject[] objects) {
        return SaveServiceHelper.save(objects);
    }

    public Object saveOne(DynamicObject object) {
        return SaveServiceHelper.save(new DynamicObject[]{object})[0];
    }

    public Object[] update(DynamicObject[] objects) {
        SaveServiceHelper.update(objects);
        return objects;
    }

    public Object updateOne(DynamicObject object) {
        SaveServiceHelper.update(object);
        return object;
    }

    public void delete(Object[] pks) {
        DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType(entityName), pks);
    }

    public void deleteOne(Object pk) {
        delete(new Object[]{pk});
    }

    public int deleteByFilter(QFilter[] filters) {
        return DeleteServiceHelper.delete(entityName, filters);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return BusinessDataServiceHelper.newDynamicObject(entityName);
    }

    public DynamicObject generateEmptyDynamicObject(String entity) {
        return BusinessDataServiceHelper.newDynamicObject(entity);
    }

    /** A referenced row of this entity by id (its values are read from the store when first needed). */
    public DynamicObject generateDynamicObject(Object pk, String selectProperties) {
        return EntityStore.reference(EntityMetadataCache.getDataEntityType(entityName), pk);
    }

    private DynamicObjectType entryType(DynamicObjectType owner, String entryName) {
        MainEntityType main = EntityMetadataCache.getDataEntityType(entityName);
        if (main.getAllEntities().containsKey(entryName)) {
            return main.getAllEntities().get(entryName);
        }
        return ((DynamicCollectionProperty) owner.getProperties().get(entryName)).getItemType();
    }

    /** A new row of an entry (or sub-entry) of this entity, not yet added to any collection. */
    public DynamicObject generateEmptyEntryDynamicObject(String entryName) {
        return new DynamicObject(entryType(EntityMetadataCache.getDataEntityType(entityName), entryName));
    }

    public DynamicObject generateEmptyEntryDynamicObject(DynamicObject object, String entryName) {
        return new DynamicObject(entryType(object.getDataEntityType(), entryName));
    }

    /** The object's entry, emptied. */
    public DynamicObjectCollection generateEmptyEntryCollection(DynamicObject object, String entryName) {
        DynamicObjectCollection rows = object.getDynamicObjectCollection(entryName);
        rows.clear();
        return rows;
    }

    /** The sub-entry of an entry row, emptied. */
    public DynamicObjectCollection generateEmptySubEntryCollection(DynamicObject object, DynamicObject entryRow, String subEntryName) {
        DynamicObjectCollection rows = entryRow.getDynamicObjectCollection(subEntryName);
        rows.clear();
        return rows;
    }
}
