// Stand-in for the HR base layer's history-model controller: saves versions of history-versioned base data. The
// versions are stored data: their handling in the entity store belongs to a later issue.
package kd.hr.hbp.business.application.impl.newhismodel;

import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;

public class HisModelController {

    /** Saves the rows as versions on the effective-date time line. */
    public HisResponse<VersionChangeRespData> hisVersionChange(HisVersionParamBo param) {
        throw new UnsupportedOperationException(
                "HisModelController.hisVersionChange: versions are not in the store yet");
    }

    /** Saves the rows as versions without a time line. */
    public HisResponse<VersionChangeRespData> noLineTimeHisVersionChange(HisVersionParamBo param) {
        throw new UnsupportedOperationException(
                "HisModelController.noLineTimeHisVersionChange: versions are not in the store yet");
    }
}
