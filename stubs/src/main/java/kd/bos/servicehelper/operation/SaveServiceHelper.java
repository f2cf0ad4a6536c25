// Stand-in for the platform's save service: writes objects (new ids where they have none) into the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.EntityStore;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        EntityStore.save(dataEntities);
        return dataEntities;
    }

    public static void update(DynamicObject[] dataEntities) {
        EntityStore.save(dataEntities);
    }

    public static void update(DynamicObject dataEntity) {
        EntityStore.save(dataEntity);
    }
}
