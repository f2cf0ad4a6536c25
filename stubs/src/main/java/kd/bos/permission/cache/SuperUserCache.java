// Stand-in for the platform's super-user cache. Super users are stored data: reading them from the entity store belongs
// to a later issue.
package kd.bos.permission.cache;

public final class SuperUserCache {

    private SuperUserCache() {
    }

    public static boolean isSuperUser(long userId) {
        throw new UnsupportedOperationException("SuperUserCache.isSuperUser: super users are not in the store yet");
    }
}
