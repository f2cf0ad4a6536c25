// Stand-in for the platform's main organisation property: the organisation that owns a record.
package kd.bos.entity.property;

public class MainOrgProp extends OrgProp {
    private static final long serialVersionUID = 1L;

    private String orgViewScheme;

    public String getOrgViewScheme() {
        return orgViewScheme;
    }

    public void setOrgViewScheme(String orgViewScheme) {
        this.orgViewScheme = orgViewScheme;
    }
}
