/*
 * Event posted to the bus for a bill save, carrying the operation's parameter map as its source.
 */
package kd.swc.hsbp.business.cloudcolla.verify.event.object;

import java.util.Map;

/**
 * 保存事件
 */
public class BillSaveEvent extends AbstractVerifyBillEvent {

    private static final long serialVersionUID = -1305153339810797561L;
    
    public BillSaveEvent(Map<String, Object> source) {
        super(source);
    }
}
