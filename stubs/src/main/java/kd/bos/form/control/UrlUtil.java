// Stand-in for the platform's UrlUtil: reads parameters of a URL.
package kd.bos.form.control;

public final class UrlUtil {

    private UrlUtil() {
    }

    /** The value of query parameter name in url (as written, not decoded), or null when absent. */
    public static String getParam(String url, String name) {
        if (url == null || name == null) {
            return null;
        }
        int start = url.indexOf('?');
        String query = start < 0 ? url : url.substring(start + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (name.equals(key)) {
                return eq < 0 ? "" : pair.substring(eq + 1);
            }
        }
        return null;
    }
}
