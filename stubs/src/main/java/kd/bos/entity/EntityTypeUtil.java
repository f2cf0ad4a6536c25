// Stand-in for the platform's entity type utilities.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;

public final class EntityTypeUtil {

    private EntityTypeUtil() {
    }

    /** The fields shown for a basedata value: its number and its display field. */
    public static String[] getBasedataDisplayProps(IDataEntityProperty property) {
        String display = property instanceof BasedataProp ? ((BasedataProp) property).getDisplayProp()
                : property instanceof MulBasedataProp ? ((MulBasedataProp) property).getDisplayProp() : "name";
        return new String[]{"number", display};
    }
}
