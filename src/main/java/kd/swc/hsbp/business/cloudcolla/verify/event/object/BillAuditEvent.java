/*
 * Event posted to the bus for a bill audit, carrying the operation's parameter map as its source.
 */
package kd.swc.hsbp.business.cloudcolla.verify.event.object;

import java.util.Map;

/**
 * 审批事件
 */
public class BillAuditEvent extends AbstractVerifyBillEvent {

    private static final long serialVersionUID = 712029649310558036L;

    public BillAuditEvent(Map<String, Object> source) {
        super(source);
    }

}
