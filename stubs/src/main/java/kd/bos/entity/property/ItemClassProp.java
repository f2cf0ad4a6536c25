// Stand-in for the platform's item-class property: a basedata reference whose entity is chosen by another field.
package kd.bos.entity.property;

public class ItemClassProp extends BasedataProp {
    private static final long serialVersionUID = 1L;
}
