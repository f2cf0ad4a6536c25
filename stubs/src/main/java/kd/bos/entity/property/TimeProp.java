// Stand-in for the platform's TimeProp: a time-of-day field (seconds).
package kd.bos.entity.property;

public class TimeProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public TimeProp() {
        setPropertyType(Integer.class);
        setDefaultValue(0);
    }
}
