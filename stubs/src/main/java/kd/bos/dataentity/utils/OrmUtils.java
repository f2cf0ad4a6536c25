// Stand-in for the platform's ORM utilities: copies of data objects.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.EntityStore;

public final class OrmUtils {

    private OrmUtils() {
    }

    /** A deep copy of the object; without onlyDbProperty... all properties are copied; clearPrimaryKey drops the ids. */
    public static Object clone(DynamicObject source, boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        DynamicObject copy = EntityStore.copy(source, false);
        copy.getDataEntityState().setFromDatabase(false);
        if (clearPrimaryKeyValue && copy.getDataEntityType().getPrimaryKey() != null) {
            copy.setRaw(copy.getDataEntityType().getPrimaryKey().getName(), null);
        }
        return copy;
    }
}
