/*
 * Event posted to the bus for a bill unaudit, carrying the operation's parameter map as its
 * source.
 */
package kd.swc.hsbp.business.cloudcolla.verify.event.object;

import java.util.Map;

/**
 * 反审事件
 */
public class BillUnAuditEvent extends AbstractVerifyBillEvent {
    private static final long serialVersionUID = 995656825915404876L;

    public BillUnAuditEvent(Map<String, Object> source) {
        super(source);
    }
}
