/*
 * Event for a change of a bill's status, carrying the operation's parameter map as source.
 */
package kd.swc.hsbp.business.cloudcolla.verify.event.object;

import java.util.Map;

public class BillChangeStatusEvent extends AbstractVerifyBillEvent {

    private static final long serialVersionUID = 3390794867272865394L;

    public BillChangeStatusEvent(Map<String, Object> source) {
        super(source);
    }
}
