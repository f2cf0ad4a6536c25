// Stand-in for the platform's IntegerProp: an integer field.
package kd.bos.entity.property;

public class IntegerProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public IntegerProp() {
        setPropertyType(Integer.class);
        setDefaultValue(0);
    }
}
