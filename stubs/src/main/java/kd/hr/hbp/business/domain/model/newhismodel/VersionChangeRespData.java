// Stand-in for the HR base layer's result data of a history-version change.
package kd.hr.hbp.business.domain.model.newhismodel;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class VersionChangeRespData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<DynamicObject> newVersions;

    public VersionChangeRespData(List<DynamicObject> newVersions) {
        this.newVersions = newVersions;
    }

    /** The version rows the change stored, one per row given, in their order. */
    public List<DynamicObject> getNewVersions() {
        return newVersions;
    }
}
