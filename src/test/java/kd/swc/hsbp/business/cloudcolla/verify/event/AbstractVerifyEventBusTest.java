/*
 * Exercises AbstractVerifyEventBus with listeners for two sub-bill forms. Each listener answers an
 * event by calling success with a small map, and the bus gathers these answers in the event's
 * output data, keyed by the listener's form id. The hcdm listener throws on audit, so the audit
 * event ends unsuccessful with an error entry for that form, while the hsas answer stays. A third
 * registration for a form already present is ignored, and an object that is not a listener is
 * refused. A status change, which no listener handles, ends successful with no output.
 */
package kd.swc.hsbp.business.cloudcolla.verify.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.swc.hsbp.business.cloudcolla.verify.event.object.AbstractVerifyBillEvent;
import kd.swc.hsbp.business.cloudcolla.verify.event.object.BillAuditEvent;
import kd.swc.hsbp.business.cloudcolla.verify.event.object.BillChangeStatusEvent;
import kd.swc.hsbp.business.cloudcolla.verify.event.object.BillDeleteEvent;
import kd.swc.hsbp.business.cloudcolla.verify.event.object.BillDiscardEvent;
import kd.swc.hsbp.business.cloudcolla.verify.event.object.BillSaveEvent;
import kd.swc.hsbp.business.cloudcolla.verify.event.object.BillSubmitEvent;
import kd.swc.hsbp.business.cloudcolla.verify.event.object.BillUnAuditEvent;

class AbstractVerifyEventBusTest {

    /** Answers every event with the number of bills in its source and the event's kind; audit fails when told to. */
    private static class Listener implements IVerifyBillListener {
        /**
         * Form id under which the bus files this listener's answers.
         */
        private final String formId;
        private final boolean failAudit;

        Listener(String formId, boolean failAudit) {
            this.formId = formId;
            this.failAudit = failAudit;
        }

        @Override
        public String getBillFormId() {
            return formId;
        }

        /**
         * The null value under none is expected to be dropped from the stored answer; bills is the
         * length of the source's bills array.
         */
        private void answer(AbstractVerifyBillEvent event, String kind) {
            Map<String, Object> result = new HashMap<>();
            result.put("kind", kind);
            result.put("bills", ((Object[]) event.getSource().get("bills")).length);
            result.put("none", null);
            event.success(this, result);
        }

        @Override
        public void save(BillSaveEvent event) {
            answer(event, "save");
        }

        @Override
        public void audit(BillAuditEvent event) {
            if (failAudit) {
                // This exception's message becomes the msg of the error entry for this form.
                throw new IllegalStateException(formId + " cannot audit");
            }
            answer(event, "audit");
        }

        @Override
        public void submit(BillSubmitEvent event) {
            answer(event, "submit");
        }

        @Override
        public void delete(BillDeleteEvent event) {
            answer(event, "delete");
        }

        @Override
        public void unAudit(BillUnAuditEvent event) {
            answer(event, "unaudit");
        }

        @Override
        public void discard(BillDiscardEvent event) {
            answer(event, "discard");
        }
    }

    @Test
    void listenersAnswerOnTheEventAndFailuresBecomeErrors() {
        // The exception handler turns a listener's thrown exception into an error entry instead of
        // letting it escape post.
        AbstractVerifyEventBus bus = new AbstractVerifyEventBus(new VerifyBillEventExceptionHandler());
        bus.register(new Listener("hsas_subverifybill", false));
        bus.register(new Listener("hcdm_subverifybill", true));
        // A second listener of a form already on the bus is not subscribed: it would fail every audit.
        bus.register(new Listener("hsas_subverifybill", true));
        // Registration refuses an object that is not a listener.
        assertThrows(IllegalArgumentException.class, () -> bus.register(new Object()));

        // Every event shares this source with two bills, so each answer records bills = 2.
        Map<String, Object> source = Collections.singletonMap("bills", new Object[]{1L, 2L});
        AbstractVerifyBillEvent[] events = {new BillSaveEvent(source), new BillSubmitEvent(source),
            new BillDeleteEvent(source), new BillUnAuditEvent(source), new BillDiscardEvent(source)};
        String[] kinds = {"save", "submit", "delete", "unaudit", "discard"};
        for (int i = 0; i < events.length; i++) {
            bus.post(events[i]);
            assertTrue(events[i].isSuccess());
            // One answer per registered form, hsas and hcdm, and not three, because the duplicate
            // registration was skipped.
            assertEquals(2, events[i].getOutputData().size());
            Map<String, Object> answer = events[i].getOutputData().get("hcdm_subverifybill");
            assertEquals(kinds[i], answer.get("kind"));
            assertEquals(2, answer.get("bills"));
            assertFalse(answer.containsKey("none"));
        }

        BillAuditEvent audit = new BillAuditEvent(source);
        bus.post(audit);
        // One failing listener makes the whole event unsuccessful, yet the other form's answer is
        // kept.
        assertFalse(audit.isSuccess());
        assertEquals("audit", audit.getOutputData().get("hsas_subverifybill").get("kind"));
        Map<String, Object> error = audit.getOutputData().get("hcdm_subverifybill");
        // The error entry holds success false and the thrown message.
        assertEquals(false, error.get("success"));
        assertEquals("hcdm_subverifybill cannot audit", error.get("msg"));

        // No listener subscribes to a status change, so nobody answers it.
        BillChangeStatusEvent change = new BillChangeStatusEvent(source);
        bus.post(change);
        assertTrue(change.isSuccess());
        assertTrue(change.getOutputData().isEmpty());
    }
}
