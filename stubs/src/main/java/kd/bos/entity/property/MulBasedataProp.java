// Stand-in for the platform's multi-basedata property: rows that each reference one row of another entity ("fbasedataid").
package kd.bos.entity.property;

import kd.bos.entity.Features;

public class MulBasedataProp extends EntryProp implements IFieldHandle {
    private static final long serialVersionUID = 1L;

    private String baseEntityId;
    private int features = Features.ALL;
    private boolean mustInput;
    private String displayProp = "name";

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    @Override
    public int getFeatures() {
        return features;
    }

    @Override
    public void setFeatures(int features) {
        this.features = features;
    }

    @Override
    public boolean isMustInput() {
        return mustInput;
    }
}
