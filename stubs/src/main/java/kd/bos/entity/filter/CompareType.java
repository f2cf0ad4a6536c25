// Stand-in for the platform's CompareType: a compare operator offered when filtering on a field.
package kd.bos.entity.filter;

import java.io.Serializable;

public class CompareType implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id;

    public CompareType(String id) {
        this.id = id;
    }

    /** The operator, e.g. "=", "like", "in", "is null". */
    public String getId() {
        return id;
    }
}
