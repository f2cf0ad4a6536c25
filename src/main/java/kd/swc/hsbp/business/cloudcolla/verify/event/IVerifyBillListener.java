/*
 * Listener contract for the verify event bus: each implementation names the bill form it serves,
 * and the bus delivers each bill event to the @Subscribe method whose parameter type matches.
 */
package kd.swc.hsbp.business.cloudcolla.verify.event;

import com.google.common.eventbus.Subscribe;

import kd.swc.hsbp.business.cloudcolla.verify.event.object.BillAuditEvent;
import kd.swc.hsbp.business.cloudcolla.verify.event.object.BillDeleteEvent;
import kd.swc.hsbp.business.cloudcolla.verify.event.object.BillDiscardEvent;
import kd.swc.hsbp.business.cloudcolla.verify.event.object.BillSaveEvent;
import kd.swc.hsbp.business.cloudcolla.verify.event.object.BillSubmitEvent;
import kd.swc.hsbp.business.cloudcolla.verify.event.object.BillUnAuditEvent;

public interface IVerifyBillListener {

    /**
     * The bus uses this as the uniqueness key at registration, and events use it as the key of
     * their output data.
     */
    String getBillFormId();

	@Subscribe
	default void save(BillSaveEvent billEvent) {}
	@Subscribe
	default void audit(BillAuditEvent billEvent) {}
	@Subscribe
	default void submit(BillSubmitEvent billEvent) {}
	@Subscribe
	default void delete(BillDeleteEvent billEvent) {}
	@Subscribe
	default void unAudit(BillUnAuditEvent billEvent) {}
	@Subscribe
	default void discard(BillDiscardEvent billEvent) {}
}
