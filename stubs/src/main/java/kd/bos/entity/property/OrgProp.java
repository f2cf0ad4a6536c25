// Stand-in for the platform's organisation property: a basedata property on the organisation entity.
package kd.bos.entity.property;

public class OrgProp extends BasedataProp {
    private static final long serialVersionUID = 1L;

    public OrgProp() {
        setBaseEntityId("bos_org");
    }
}
