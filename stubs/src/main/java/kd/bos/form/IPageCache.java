// Stand-in for the platform's IPageCache: string values kept for one open page.
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
