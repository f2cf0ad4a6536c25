// Stand-in for the admin-org app's ("haos") batch org-info query service: all orgs below given admin orgs, from the
// stored "haos_adminorghr" rows valid at a date and their "parentorg" references.
package kd.bos.servicehelper.dispatch.haos;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class HAOSBatchAdminOrgInfoQueryService {

    /** The orgs below the given ones at any depth (each once, the given ones themselves left out), as org maps. */
    public List<Map<String, Object>> batchGetAllSubOrg(List<Long> orgIds, Date date) {
        Map<Long, DynamicObject> orgs = HAOSBatchAdminOrgStructQueryService.orgsAt(date);
        Set<Long> subIds = new LinkedHashSet<>();
        for (Long orgId : orgIds) {
            subIds.addAll(HAOSBatchAdminOrgStructQueryService.descendants(orgId, orgs));
        }
        subIds.removeAll(orgIds);
        List<Map<String, Object>> result = new ArrayList<>(subIds.size());
        for (Long subId : subIds) {
            result.add(HAOSBatchAdminOrgStructQueryService.toMap(orgs.get(subId), orgs));
        }
        return result;
    }
}
