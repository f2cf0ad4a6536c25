/*
 * Event posted to the bus for a bill deletion, carrying the operation's parameter map as its
 * source.
 */
package kd.swc.hsbp.business.cloudcolla.verify.event.object;

import java.util.Map;

/**
 * 删除事件
 */
public class BillDeleteEvent extends AbstractVerifyBillEvent {
    private static final long serialVersionUID = 4916994793261861363L;

    public BillDeleteEvent(Map<String, Object> source) {
        super(source);
    }
}
