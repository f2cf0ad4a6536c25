// Stand-in for the platform's BigIntProp: a big-integer (long) field.
package kd.bos.entity.property;

public class BigIntProp extends LongProp {
    private static final long serialVersionUID = 1L;

    public BigIntProp() {
        setPropertyType(Long.class);
        setDefaultValue(0L);
    }

    private int precision = 19;
    private int scale;

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }
}
