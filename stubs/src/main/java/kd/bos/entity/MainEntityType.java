// Stand-in for the platform's main entity type: the head type of an entity, which knows all its entries and sub-entries.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.MainOrgProp;

public class MainEntityType extends EntityType {
    private static final long serialVersionUID = 1L;

    private final Map<String, EntityType> allEntities = new LinkedHashMap<>();
    private String appId;

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
        allEntities.put(name, this);
    }

    @Override
    public void setName(String name) {
        allEntities.values().remove(this);
        super.setName(name);
        allEntities.put(name, this);
    }

    /** The head entity and every entry and sub-entry entity, by name. */
    public Map<String, EntityType> getAllEntities() {
        return allEntities;
    }

    /** The fields of the head and of every entry and sub-entry, by name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (EntityType entity : allEntities.values()) {
            fields.putAll(entity.getFields());
        }
        return fields;
    }

    /** The name of the main organisation field, or null. */
    public String getMainOrg() {
        for (IDataEntityProperty property : getProperties()) {
            if (property instanceof MainOrgProp) {
                return property.getName();
            }
        }
        return null;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
