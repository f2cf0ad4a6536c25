// Stand-in for the admin-org app's ("haos") org-structure query service: admin orgs from the stored "haos_adminorghr"
// rows valid at a date, with their places in the tree built from their "parentorg" references.
package kd.bos.servicehelper.dispatch.haos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class HAOSBatchAdminOrgStructQueryService {

    /**
     * The orgs of the ids, keyed by the id as a string; with onlyValid true only those valid at the date, otherwise
     * any stored version of them.
     */
    public Map<String, Map<String, Object>> adminOrgStructQuery(List<Long> orgIds, Date date, Boolean onlyValid) {
        Map<Long, DynamicObject> orgs = orgsAt(Boolean.TRUE.equals(onlyValid) ? date : null);
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        for (Long orgId : orgIds) {
            if (orgs.containsKey(orgId)) {
                result.put(String.valueOf(orgId), toMap(orgs.get(orgId), orgs));
            }
        }
        return result;
    }

    /** The stored orgs valid at the date (every one when the date is null), by id. */
    static Map<Long, DynamicObject> orgsAt(Date date) {
        List<QFilter> filters = new ArrayList<>();
        if (date != null) {
            filters.add(new QFilter("bsed", "<=", date).or(QFilter.isNull("bsed")));
            filters.add(new QFilter("bsled", ">=", date).or(QFilter.isNull("bsled")));
        }
        Map<Long, DynamicObject> orgs = new LinkedHashMap<>();
        for (DynamicObject org : QueryServiceHelper.query("haos_adminorghr", "id,number,name,parentorg.id",
                filters.toArray(new QFilter[0]))) {
            orgs.put(org.getLong("id"), org);
        }
        return orgs;
    }

    /** Ids of the orgs below the given one at any depth, nearest first. */
    static List<Long> descendants(Long orgId, Map<Long, DynamicObject> orgs) {
        Map<Long, List<Long>> children = new HashMap<>();
        for (DynamicObject org : orgs.values()) {
            children.computeIfAbsent(org.getLong("parentorg.id"), key -> new ArrayList<>()).add(org.getLong("id"));
        }
        List<Long> result = new ArrayList<>();
        Set<Long> seen = new HashSet<>(Collections.singleton(orgId));
        for (int i = -1; i < result.size(); i++) {
            Long current = i < 0 ? orgId : result.get(i);
            for (Long child : children.getOrDefault(current, Collections.<Long>emptyList())) {
                if (seen.add(child)) {
                    result.add(child);
                }
            }
        }
        return result;
    }

    /** orgId, orgNumber, orgName, orgLevel (1 for a root) and the long number of numbers from the root, '!'-joined. */
    static Map<String, Object> toMap(DynamicObject org, Map<Long, DynamicObject> orgs) {
        List<String> numbers = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        for (DynamicObject current = org; current != null && seen.add(current.getLong("id"));
                current = orgs.get(current.getLong("parentorg.id"))) {
            numbers.add(0, current.getString("number"));
        }
        String longNumber = String.join("!", numbers);
        Map<String, Object> map = new HashMap<>();
        map.put("orgId", org.getLong("id"));
        map.put("orgNumber", org.getString("number"));
        map.put("orgName", org.getString("name"));
        map.put("orgLevel", numbers.size());
        map.put("structLongNumber", longNumber);
        map.put("longnumber", longNumber);
        return map;
    }
}
