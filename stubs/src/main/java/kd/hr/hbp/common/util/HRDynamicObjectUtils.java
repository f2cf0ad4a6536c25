// Stand-in for the HR base layer's data-object utilities: copies the values of one data object into another.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public final class HRDynamicObjectUtils {

    private HRDynamicObjectUtils() {
    }

    /**
     * Copies every property of target that source also has, except target's primary key: simple values and
     * references as they are, entry rows as new rows of target's entry (copied the same way).
     */
    public static void copy(DynamicObject source, DynamicObject target) {
        if (source == null || target == null) {
            return;
        }
        DynamicObjectType targetType = target.getDynamicObjectType();
        ISimpleProperty pk = targetType.getPrimaryKey();
        String pkName = pk == null ? null : pk.getName();
        for (IDataEntityProperty property : targetType.getProperties()) {
            String name = property.getName();
            if (name.equals(pkName) || !source.containsProperty(name)) {
                continue;
            }
            if (property instanceof ICollectionProperty) {
                DynamicObjectCollection sourceRows = source.getDynamicObjectCollection(name);
                DynamicObjectCollection targetRows = target.getDynamicObjectCollection(name);
                if (sourceRows == null || targetRows == null) {
                    continue;
                }
                targetRows.clear();
                for (DynamicObject sourceRow : sourceRows) {
                    copy(sourceRow, targetRows.addNew());
                }
            } else {
                target.set(name, source.get(name));
            }
        }
    }
}
