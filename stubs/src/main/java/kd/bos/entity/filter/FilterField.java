// Stand-in for the platform's FilterField: a (possibly dotted) field path of an entity that a list or grid can filter on.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;

public class FilterField {
    private final IDataEntityProperty property;

    private FilterField(IDataEntityProperty property) {
        this.property = property;
    }

    /**
     * The filter field of fieldName ("name", "dept.name", an entry field ...) on the entity, or
     * null when the path does not lead to a property.
     */
    public static FilterField create(MainEntityType entityType, String fieldName) {
        if (entityType == null || fieldName == null) {
            return null;
        }
        String[] parts = fieldName.split("\\.");
        IDataEntityProperty property = findInEntity(entityType, parts[0]);
        for (int i = 1; i < parts.length && property != null; i++) {
            if (!(property instanceof BasedataProp)) {
                return null;
            }
            DynamicObjectType refType = ((BasedataProp) property).getComplexType();
            property = refType == null ? null : refType.getProperty(parts[i]);
        }
        return property == null ? null : new FilterField(property);
    }

    private static IDataEntityProperty findInEntity(MainEntityType entityType, String name) {
        for (EntityType type : entityType.getAllEntities().values()) {
            IDataEntityProperty property = type.getProperty(name);
            if (property != null) {
                return property;
            }
        }
        return null;
    }

    /** The operators that fit the kind of the field. */
    public List<CompareType> getCompareTypes() {
        List<CompareType> types = new ArrayList<>();
        if (property instanceof TextProp || property instanceof MuliLangTextProp) {
            add(types, "like", "not like", "=", "!=", "is null", "is not null");
        } else if (property instanceof IntegerProp || property instanceof LongProp || property instanceof DecimalProp) {
            add(types, "=", "!=", ">", ">=", "<", "<=", "is null", "is not null");
        } else if (property instanceof DateTimeProp) {
            add(types, "=", ">", ">=", "<", "<=", "is null", "is not null");
        } else if (property instanceof BooleanProp) {
            add(types, "=");
        } else if (property instanceof ComboProp || property instanceof BasedataProp || property instanceof MulBasedataProp) {
            add(types, "in", "not in", "is null", "is not null");
        } else {
            add(types, "=", "!=");
        }
        return types;
    }

    private static void add(List<CompareType> types, String... ids) {
        for (String id : ids) {
            types.add(new CompareType(id));
        }
    }
}
