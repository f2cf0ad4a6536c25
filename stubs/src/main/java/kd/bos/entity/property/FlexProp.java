// Stand-in for the platform's flex property: a basedata reference to a flexible-field row.
package kd.bos.entity.property;

public class FlexProp extends BasedataProp {
    private static final long serialVersionUID = 1L;
}
