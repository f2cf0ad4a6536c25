// Stand-in for the platform's workflow collection utilities.
package kd.bos.workflow.bpmn.converter.util;

import java.util.Collection;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
