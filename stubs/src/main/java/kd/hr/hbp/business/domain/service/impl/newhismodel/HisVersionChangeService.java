// Stand-in for the HR base layer's history-version service: temporary (draft) versions. The versions are stored data:
// their handling in the entity store belongs to a later issue.
package kd.hr.hbp.business.domain.service.impl.newhismodel;

import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;

public final class HisVersionChangeService {

    private static final HisVersionChangeService INSTANCE = new HisVersionChangeService();

    private HisVersionChangeService() {
    }

    public static HisVersionChangeService getInstance() {
        return INSTANCE;
    }

    /** Saves the rows as temporary versions. */
    public void saveTempVersion(HisVersionParamBo param) {
        throw new UnsupportedOperationException(
                "HisVersionChangeService.saveTempVersion: versions are not in the store yet");
    }
}
