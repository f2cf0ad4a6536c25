// Stand-in for the platform's CreateDateProp: the creation time field.
package kd.bos.entity.property;

import java.util.Date;

public class CreateDateProp extends DateTimeProp {
    private static final long serialVersionUID = 1L;

    public CreateDateProp() {
        setPropertyType(Date.class);
        setDefaultValue(null);
    }
}
