// Stand-in for the platform's ModifyDateProp: the modification time field.
package kd.bos.entity.property;

import java.util.Date;

public class ModifyDateProp extends DateTimeProp {
    private static final long serialVersionUID = 1L;

    public ModifyDateProp() {
        setPropertyType(Date.class);
        setDefaultValue(null);
    }
}
