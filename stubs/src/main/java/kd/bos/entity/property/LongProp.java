// Stand-in for the platform's LongProp: a long integer field.
package kd.bos.entity.property;

public class LongProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public LongProp() {
        setPropertyType(Long.class);
        setDefaultValue(0L);
    }
}
