// Stand-in for the HR base layer's result data of a history-version change.
package kd.hr.hbp.business.domain.model.newhismodel;

import java.io.Serializable;

public class VersionChangeRespData implements Serializable {
    private static final long serialVersionUID = 1L;
}
