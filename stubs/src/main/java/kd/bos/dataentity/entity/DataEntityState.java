// Stand-in for the platform's data entity state: whether a row came from the store, and its dirty and business-changed flags.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;

public class DataEntityState implements Serializable {
    private static final long serialVersionUID = 1L;

    private final DynamicObject owner;
    private boolean fromDatabase;
    private final BitSet dirty = new BitSet();
    private final BitSet bizChanged = new BitSet();

    public DataEntityState(DynamicObject owner) {
        this.owner = owner;
    }

    static boolean sameValue(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        if (a instanceof java.math.BigDecimal && b instanceof java.math.BigDecimal) {
            return ((java.math.BigDecimal) a).compareTo((java.math.BigDecimal) b) == 0;
        }
        return Objects.equals(a, b);
    }

    void changed(IDataEntityProperty property) {
        DataEntityPropertyCollection properties = owner.getDataEntityType().getProperties();
        // A basedata's change is flagged on its reference-id property "<field>_id" where the type has one.
        IDataEntityProperty refId = property instanceof DynamicComplexProperty ? properties.get(property.getName() + "_id") : null;
        int ordinal = properties.indexOf(refId != null ? refId : property);
        if (ordinal >= 0) {
            dirty.set(ordinal);
            bizChanged.set(ordinal);
        }
    }

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    public void setDirty(boolean value) {
        int size = owner.getDataEntityType().getProperties().size();
        if (value) {
            dirty.set(0, size);
        } else {
            dirty.clear();
        }
    }

    public void setBizChanged(int ordinal, boolean value) {
        bizChanged.set(ordinal, value);
    }

    public List<IDataEntityProperty> getBizChangedProperties() {
        DataEntityPropertyCollection properties = owner.getDataEntityType().getProperties();
        List<IDataEntityProperty> changed = new ArrayList<>();
        for (int i = bizChanged.nextSetBit(0); i >= 0 && i < properties.size(); i = bizChanged.nextSetBit(i + 1)) {
            changed.add(properties.get(i));
        }
        return changed;
    }

    /** Forgets every change: what a save or a load leaves. */
    public void clearChanges() {
        dirty.clear();
        bizChanged.clear();
    }
}
