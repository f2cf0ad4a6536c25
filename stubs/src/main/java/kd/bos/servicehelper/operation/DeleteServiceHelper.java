// Stand-in for the platform's delete service: removes rows of an entity from the in-memory store.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.impl.EntityStore;
import kd.bos.orm.impl.QueryEngine;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject row : QueryEngine.find(entityName, filters, null)) {
            pks.add(row.getPkValue());
        }
        return EntityStore.delete(entityName, pks);
    }

    public static void delete(IDataEntityType type, Object[] pks) {
        EntityStore.delete(type.getName(), Arrays.asList(pks));
    }
}
