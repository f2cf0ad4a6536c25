// Stand-in for the "hbss" app's IHBSSService: links between business data and law entities, kept as
// "hbss_lawentityrel" rows in the store, and the pay groups of an app ("hbss_empgroupapp" rows).
package kd.bos.servicehelper.dispatch.hbss;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class HBSSService {

    private static final String REL_ENTITY = "hbss_lawentityrel";

    /**
     * "save"/"audit" link each row (by id) to its law entity, replacing its former link; "delete" drops the row's
     * link, only the one to the row's law entity where it has one.
     */
    public void relLawEntity(String entityNumber, String operation, DynamicObject[] dataEntities) {
        boolean link = "save".equals(operation) || "audit".equals(operation);
        if (!link && !"delete".equals(operation)) {
            throw new IllegalArgumentException("Unknown law entity operation: " + operation);
        }
        List<DynamicObject> links = new ArrayList<>();
        for (DynamicObject data : dataEntities) {
            DynamicObject lawEntity = data.getDynamicObject("lawentity");
            QFilter filter = new QFilter("bizobject", "=", entityNumber).and("bizid", "=", data.getPkValue());
            if (!link && lawEntity != null) {
                filter.and("lawentity", "=", lawEntity.getPkValue());
            }
            DeleteServiceHelper.delete(REL_ENTITY, new QFilter[]{filter});
            if (link && lawEntity != null) {
                DynamicObject rel = BusinessDataServiceHelper.newDynamicObject(REL_ENTITY);
                rel.set("bizobject", entityNumber);
                rel.set("bizid", data.getPkValue());
                rel.set("lawentity", lawEntity.getPkValue());
                links.add(rel);
            }
        }
        SaveServiceHelper.save(links.toArray(new DynamicObject[0]));
    }

    /** Ids of the pay groups linked to the app (the "hbss_empgroupapp" rows of the app number), none when unlinked. */
    public List<Long> getEmpgroupByAppNumber(String appNumber) {
        List<Long> empGroupIds = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("hbss_empgroupapp", "empgroup",
                new QFilter[] {new QFilter("appnumber", "=", appNumber)}, "id")) {
            empGroupIds.add(row.getLong("empgroup"));
        }
        return empGroupIds;
    }
}
