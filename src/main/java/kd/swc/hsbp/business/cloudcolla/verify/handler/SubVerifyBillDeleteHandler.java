/*
 * Deletes records of the form named by the request's form id when their relbillid is among the
 * data's summaryIds and their auditstatus equals "A". Success is returned without reporting how
 * many rows were removed.
 */
package kd.swc.hsbp.business.cloudcolla.verify.handler;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class SubVerifyBillDeleteHandler implements IVerifyBillDataHandler, Serializable {

    private static final long serialVersionUID = -7961607357668224522L;

    @Override
    public Map<String, Object> accept(Map<String, Object> param) {

        String formId = getFormId(param);
        Map<String, Object> data = getData(param);
        // The cast expects summaryIds to be a list of bill ids, matched against relbillid on the
        // target records.
        List<Long> summaryIds = (List<Long>) data.get("summaryIds");
        SWCDataServiceHelper orm = new SWCDataServiceHelper(formId);
        // Both filters must hold, so linked records with any other auditstatus stay in place.
        orm.deleteByFilter(new QFilter[]{new QFilter("relbillid", QCP.in, summaryIds), new QFilter("auditstatus", QCP.equals, "A")});

        return success(null);
    }

}
