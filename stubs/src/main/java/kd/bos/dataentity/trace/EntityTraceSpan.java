// Stand-in for the platform's trace span: collects tags of a traced piece of work.
package kd.bos.dataentity.trace;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntityTraceSpan implements AutoCloseable {
    private final String name;
    private final Map<String, String> tags = new LinkedHashMap<>();

    public EntityTraceSpan(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Whether tags are recorded as they come (always here). */
    public boolean isRealtime() {
        return true;
    }

    public void addTag(String key, String value) {
        tags.put(key, value);
    }

    public void addLocaleTag(String key, String value) {
        tags.put(key, value);
    }

    public Map<String, String> getTags() {
        return tags;
    }

    @Override
    public void close() {
    }
}
