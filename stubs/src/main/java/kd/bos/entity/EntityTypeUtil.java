// Stand-in for the platform's entity type utilities.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;

public final class EntityTypeUtil {

    private EntityTypeUtil() {
    }

    /** The display fields of a basedata property (its display field); null for any other property. */
    public static String[] getBasedataDisplayProps(IDataEntityProperty property) {
        return property instanceof BasedataProp ? new String[]{((BasedataProp) property).getDisplayProp()} : null;
    }
}
