// Stand-in for the platform's ComboProp: a drop-down field whose values and names are its combo items.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueMapItem;

public class ComboProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public ComboProp() {
        setPropertyType(String.class);
        setDefaultValue("");
    }

    private List<ValueMapItem> comboItems = new ArrayList<>();

    public Object getDefValue() {
        return getDefaultValue();
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ValueMapItem> comboItems) {
        this.comboItems = comboItems;
    }
}
