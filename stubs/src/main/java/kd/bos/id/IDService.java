// Stand-in for the platform's id service: hands out increasing long ids.
package kd.bos.id;

import kd.bos.orm.impl.EntityStore;

public class IDService {
    private static final IDService INSTANCE = new IDService();

    public static IDService get() {
        return INSTANCE;
    }

    public long genLongId() {
        return EntityStore.newId();
    }

    public long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = EntityStore.newId();
        }
        return ids;
    }
}
