// Stand-in for the platform's BillShowParameter: the show parameter of a bill form (primary key and bill status).
package kd.bos.bill;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
    private static final long serialVersionUID = 1L;

    private Object pkId;
    private BillOperationStatus billStatus;

    /**
     * Builds a bill show parameter from its map form: "formId", "pageId", "parentPageId", "appId",
     * "caption" and "pkId" are set as such, every other entry becomes a custom parameter.
     */
    public static FormShowParameter createFormShowParameter(Map<String, Object> map) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.fill(map);
        return parameter;
    }

    @Override
    protected void fill(Map<String, Object> map) {
        Map<String, Object> rest = new LinkedHashMap<>(map);
        if (rest.containsKey("pkId")) {
            setPkId(rest.remove("pkId"));
        }
        super.fill(rest);
    }

    /** Primary key of the bill shown; null for a new bill. */
    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public BillOperationStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }
}
