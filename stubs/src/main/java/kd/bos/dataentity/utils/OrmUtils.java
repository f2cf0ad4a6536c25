// Stand-in for the platform's ORM utilities: copies of data objects.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.orm.impl.EntityStore;

public final class OrmUtils {

    private OrmUtils() {
    }

    /** A deep copy of the object; without onlyDbProperty... all properties are copied; clearPrimaryKey drops the ids (of its rows too). */
    public static Object clone(DynamicObject source, boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        DynamicObject copy = EntityStore.copy(source, false);
        copy.getDataEntityState().setFromDatabase(false);
        if (clearPrimaryKeyValue) {
            clearPrimaryKeys(copy);
        }
        return copy;
    }

    private static void clearPrimaryKeys(DynamicObject object) {
        if (object.getDataEntityType().getPrimaryKey() != null) {
            object.setRaw(object.getDataEntityType().getPrimaryKey().getName(), null);
        }
        for (IDataEntityProperty property : object.getDataEntityType().getProperties()) {
            if (property instanceof DynamicCollectionProperty && object.hasValue(property.getName())) {
                for (DynamicObject row : object.getDynamicObjectCollection(property.getName())) {
                    clearPrimaryKeys(row);
                }
            }
        }
    }
}
