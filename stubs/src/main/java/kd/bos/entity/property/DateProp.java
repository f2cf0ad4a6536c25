// Stand-in for the platform's DateProp: a date field.
package kd.bos.entity.property;

import java.util.Date;

public class DateProp extends DateTimeProp {
    private static final long serialVersionUID = 1L;

    public DateProp() {
        setPropertyType(Date.class);
        setDefaultValue(null);
        setMask("yyyy-MM-dd");
    }
}
