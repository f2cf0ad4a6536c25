// Stand-in for the platform's form-metadata Field: the entity field a field appearance edits (id and key).
package kd.bos.metadata.entity.commonfield;

public class Field {
    private String id;
    private String key;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
