/*
 * Event posted to the bus for a bill submit, carrying the operation's parameter map as its source.
 */
package kd.swc.hsbp.business.cloudcolla.verify.event.object;

import java.util.Map;

/**
 * 提交事件
 */
public class BillSubmitEvent extends AbstractVerifyBillEvent {
    private static final long serialVersionUID = -8861086581446871219L;

    public BillSubmitEvent(Map<String, Object> source) {
        super(source);
    }

}
