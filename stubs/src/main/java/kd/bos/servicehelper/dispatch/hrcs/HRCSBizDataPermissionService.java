// Stand-in for the "hrcs" app's IHRCSBizDataPermissionService: the dimension values (admin organisations, pay groups,
// ...) a user may see in an entity, granted by the stored "hrcs_dimgrant" rows.
package kd.bos.servicehelper.dispatch.hrcs;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.DimValueResult;

/**
 * A "hrcs_dimgrant" row grants user, for the permission item of the entity in the app, one value ("dimvalue", an id)
 * of a dimension ("dimension": "empgroup", "taxunit", "adminorg", ...), or all its values ("allvalue"). The admin
 * organisations of an entity are the values of the dimension "adminorg"; the grant holds for every admin-org field.
 */
public class HRCSBizDataPermissionService {

    private static final String ADMIN_ORG_DIMENSION = "adminorg";

    /** The permitted admin organisations of the user in the entity (for the admin-org field propKey). */
    public AuthorizedOrgResult getAuthorizedAdminOrgSet(long userId, String appId, String entityNumber,
            String permItemId, String propKey) {
        DimValueResult values = getEntityDimValue(userId, appId, entityNumber, permItemId, ADMIN_ORG_DIMENSION);
        AuthorizedOrgResult result = new AuthorizedOrgResult();
        result.setHasAllOrgPerm(values.isAll());
        if (!values.isAll()) {
            List<Long> orgIds = new ArrayList<>();
            for (String id : values.getDimValueIds()) {
                orgIds.add(Long.valueOf(id));
            }
            result.setHasPermOrgs(orgIds);
        }
        return result;
    }

    /** The admin organisations of the person F7 of the entity: the same grants as getAuthorizedAdminOrgSet. */
    public AuthorizedOrgResult getAuthorizedAdminOrgsF7(long userId, String appId, String entityNumber,
            String permItemId, String propKey) {
        return getAuthorizedAdminOrgSet(userId, appId, entityNumber, permItemId, propKey);
    }

    /** All values of the dimension when a grant says so, else the granted value ids (none when nothing is granted). */
    public DimValueResult getEntityDimValue(long userId, String appId, String entityNumber, String permItemId,
            String dimNumber) {
        QFilter filter = new QFilter("user", "=", userId).and("app", "=", appId).and("entity", "=", entityNumber)
                .and("permitem", "=", permItemId).and("dimension", "=", dimNumber);
        DimValueResult result = new DimValueResult();
        Set<String> ids = new LinkedHashSet<>();
        for (DynamicObject grant : QueryServiceHelper.query("hrcs_dimgrant", "allvalue,dimvalue", new QFilter[] {filter})) {
            if (grant.getBoolean("allvalue")) {
                result.setAll(true);
            } else {
                ids.add(String.valueOf(grant.getLong("dimvalue")));
            }
        }
        result.setDimValueIds(result.isAll() ? null : ids);
        return result;
    }
}
