// Stand-in for the platform's IDataModel: the data of an open form (a head data entity with its entries) and edits on it.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public interface IDataModel {

    DynamicObject getDataEntity();

    MainEntityType getDataEntityType();

    /** A field (or entry) of the head or of an entry, by name; null when there is none. */
    IDataEntityProperty getProperty(String name);

    /** The rows of an entry of the head; null when the head has no such entry. */
    DynamicObjectCollection getEntryEntity(String entryKey);

    /** Row rowIndex of an entry, or null when there is no such row. */
    DynamicObject getEntryRowEntity(String entryKey, int rowIndex);

    /** Sets a head field. */
    void setValue(String name, Object value);

    /** Sets a field of row rowIndex of the entry the field belongs to (a head field ignores the row). */
    void setValue(String name, Object value, int rowIndex);

    void deleteEntryRows(String entryKey, int[] rowIndexes);

    /** Removes every row of an entry. */
    void deleteEntryData(String entryKey);

    /** Starts a batch of edits made as initialisation (no change events) until endInit. */
    void beginInit();

    void endInit();
}
