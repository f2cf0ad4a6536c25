// Stand-in for the platform's ORM entry point: ids and new objects for entity types.
package kd.bos.orm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.impl.EntityStore;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(IDataEntityType type) {
        return EntityStore.newId();
    }

    public long genLongId(String entityName) {
        return EntityStore.newId();
    }

    public DynamicObject newDynamicObject(DynamicObjectType type) {
        return new DynamicObject(type);
    }
}
