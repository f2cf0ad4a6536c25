// Stand-in for the platform's ORM entry point: new ids for entity types.
package kd.bos.orm;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.impl.EntityStore;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(IDataEntityType type) {
        return EntityStore.newId();
    }
}
