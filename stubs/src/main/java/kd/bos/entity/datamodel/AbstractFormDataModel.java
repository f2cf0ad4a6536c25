// Stand-in for the platform's AbstractFormDataModel: an IDataModel over one DynamicObject of the form's entity.
package kd.bos.entity.datamodel;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;

public abstract class AbstractFormDataModel implements IDataModel {
    private final DynamicObject dataEntity;
    private int initDepth;

    protected AbstractFormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return (MainEntityType) dataEntity.getDataEntityType();
    }

    @Override
    public IDataEntityProperty getProperty(String name) {
        IDataEntityProperty property = dataEntity.getDataEntityType().getProperty(name);
        if (property != null) {
            return property;
        }
        for (EntityType type : getDataEntityType().getAllEntities().values()) {
            property = type.getProperty(name);
            if (property != null) {
                return property;
            }
        }
        return null;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        if (!dataEntity.containsProperty(entryKey)) {
            return null;
        }
        Object value = dataEntity.get(entryKey);
        return value instanceof DynamicObjectCollection ? (DynamicObjectCollection) value : null;
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (rows == null || rowIndex < 0 || rowIndex >= rows.size()) {
            return null;
        }
        return rows.get(rowIndex);
    }

    /**
     * This writes straight to the data entity and raises no property-changed event, unlike the
     * platform's model, which raises one unless the change is made between beginInit and endInit;
     * here beginInit and endInit only count nesting for isInitializing.
     */
    @Override
    public void setValue(String name, Object value) {
        dataEntity.set(name, value);
    }

    @Override
    public void setValue(String name, Object value, int rowIndex) {
        if (dataEntity.containsProperty(name)) {
            dataEntity.set(name, value);
            return;
        }
        String entryKey = getEntryKeyOfField(name);
        DynamicObject row = entryKey == null ? null : getEntryRowEntity(entryKey, rowIndex);
        if (row == null) {
            throw new IllegalArgumentException("No row " + rowIndex + " holds the field " + name + ".");
        }
        row.set(name, value);
    }

    /** The entry of the head whose rows have the field, or null. */
    private String getEntryKeyOfField(String name) {
        for (EntityType type : getDataEntityType().getAllEntities().values()) {
            if (type != getDataEntityType() && type.getProperty(name) != null && dataEntity.containsProperty(type.getName())) {
                return type.getName();
            }
        }
        return null;
    }

    /**
     * Appends one row per row of the setter, with the setter's field values (fields the entry lacks are left out); seq
     * continues the entry's numbering.
     */
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        for (int r = 0; r < setter.getRowCount(); r++) {
            DynamicObject row = rows.addNew();
            if (row.containsProperty("seq")) {
                row.set("seq", rows.size());
            }
            for (int f = 0; f < setter.getFields().size(); f++) {
                if (row.containsProperty(setter.getFields().get(f))) {
                    row.set(setter.getFields().get(f), setter.getValue(f, r));
                }
            }
        }
    }

    /** Removes the rows (indexes of the current rows); the rest are renumbered from 1. */
    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] sorted = rowIndexes.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < rows.size() && (i == sorted.length - 1 || sorted[i] != sorted[i + 1])) {
                rows.remove(sorted[i]);
            }
        }
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).containsProperty("seq")) {
                rows.get(i).set("seq", i + 1);
            }
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        if (initDepth > 0) {
            initDepth--;
        }
    }

    /** Whether edits are being made as initialisation (between beginInit and endInit). */
    public boolean isInitializing() {
        return initDepth > 0;
    }
}
