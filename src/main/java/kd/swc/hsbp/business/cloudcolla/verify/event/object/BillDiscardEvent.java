/*
 * Event posted to the bus when a bill is discarded, carrying the operation's parameter map as
 * source.
 */
package kd.swc.hsbp.business.cloudcolla.verify.event.object;

import java.util.Map;

/**
 * 废弃事件
 */
public class BillDiscardEvent extends AbstractVerifyBillEvent {
    private static final long serialVersionUID = 5621158667816200368L;

    public BillDiscardEvent(Map<String, Object> source) {
        super(source);
    }
}
