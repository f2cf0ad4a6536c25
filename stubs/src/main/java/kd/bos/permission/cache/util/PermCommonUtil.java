// Stand-in for the platform's permission utilities. Organisation views are stored data: reading them from the entity
// store belongs to a later issue.
package kd.bos.permission.cache.util;

public final class PermCommonUtil {

    private PermCommonUtil() {
    }

    /** Id of the organisation view with the number. */
    public static Object getViewIdByNumber(String viewNumber) {
        throw new UnsupportedOperationException("PermCommonUtil.getViewIdByNumber: org views are not in the store yet");
    }
}
