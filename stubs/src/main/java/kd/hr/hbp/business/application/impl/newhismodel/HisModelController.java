// Stand-in for the HR base layer's history-model controller: saves versions of history-versioned base data in the store.
package kd.hr.hbp.business.application.impl.newhismodel;

import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.domain.service.impl.newhismodel.HisVersionChangeService;

public class HisModelController {

    /** Saves the rows as versions on the effective-date time line. */
    public HisResponse<VersionChangeRespData> hisVersionChange(HisVersionParamBo param) {
        return new HisResponse<>(HisVersionChangeService.getInstance().saveVersion(param, true));
    }

    /** Saves the rows as versions without a time line. */
    public HisResponse<VersionChangeRespData> noLineTimeHisVersionChange(HisVersionParamBo param) {
        return new HisResponse<>(HisVersionChangeService.getInstance().saveVersion(param, false));
    }
}
