// Stand-in for the platform's extension point called before base data moves to another managing organisation.
package kd.bos.bd.ext;

import java.util.List;
import java.util.Map;

public interface ChangeManageRightBusinessService {

    /** Ids among dataIdList whose number already exists in the target organisation. */
    List<Long> numberSameValidate(String entityId, Long targetOrgId, List<Long> dataIdList);

    /** Id -> message for each row that may not move to the target organisation. */
    Map<Long, String> validateBeforeChange(String entityId, Long targetOrgId, List<Long> ids);
}
