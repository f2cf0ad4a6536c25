// Stand-in for the platform's database service helper: hands out new global ids.
package kd.bos.servicehelper;

import kd.bos.orm.impl.EntityStore;

public class DBServiceHelper {

    public static long genGlobalLongId() {
        return EntityStore.newId();
    }
}
