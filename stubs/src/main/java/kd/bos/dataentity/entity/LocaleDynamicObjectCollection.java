// Stand-in for the platform's LocaleDynamicObjectCollection: the rows of a localized-text item type.
package kd.bos.dataentity.entity;

import java.util.TreeSet;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class LocaleDynamicObjectCollection extends DynamicObjectCollection {
    private static final long serialVersionUID = 1L;

    public LocaleDynamicObjectCollection() {
    }

    public LocaleDynamicObjectCollection(DynamicObjectType dynamicObjectType, Object parent) {
        super(dynamicObjectType, parent);
    }

    /**
     * The "multilanguagetext" rows of a data row: one per language that any of its localized texts has, each with
     * "localeid" and that language's text of every localized field.
     */
    public static LocaleDynamicObjectCollection of(DynamicObject owner) {
        DynamicObjectType rowType = new DynamicObjectType(owner.getDataEntityType().getName() + "_l");
        rowType.registerSimpleProperty("localeid", String.class, null);
        TreeSet<String> langs = new TreeSet<>();
        for (IDataEntityProperty property : owner.getDataEntityType().getProperties()) {
            if (property.getPropertyType() == LocaleString.class) {
                rowType.registerSimpleProperty(property.getName(), String.class, null);
                Object text = owner.get(property);
                if (text instanceof LocaleString) {
                    langs.addAll(((LocaleString) text).keySet());
                }
            }
        }
        LocaleDynamicObjectCollection rows = new LocaleDynamicObjectCollection(rowType, owner);
        for (String lang : langs) {
            DynamicObject row = rows.addNew();
            row.set("localeid", lang);
            for (IDataEntityProperty property : rowType.getProperties()) {
                if (!"localeid".equals(property.getName())) {
                    Object text = owner.get(property.getName());
                    row.set(property, text instanceof LocaleString ? ((LocaleString) text).get(lang) : null);
                }
            }
        }
        return rows;
    }
}
