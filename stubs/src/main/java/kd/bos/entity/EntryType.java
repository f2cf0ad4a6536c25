// Stand-in for the platform's entry type: the row type of an entry of an entity, with its sequence property.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class EntryType extends EntityType {
    private static final long serialVersionUID = 1L;

    public EntryType() {
    }

    public EntryType(String name) {
        super(name);
    }

    public IDataEntityProperty getSeqProperty() {
        return getProperties().get("seq");
    }
}
