// Stand-in for the platform's BillView: an open bill form.
package kd.bos.mvc.bill;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.mvc.form.FormView;

public class BillView extends FormView implements IBillView {

    public BillView(BillShowParameter parameter, IDataModel model) {
        super(parameter, model);
    }
}
