/*
 * Registers listeners on a Guava EventBus, accepting only IVerifyBillListener instances and at
 * most one per bill form id; the constructor argument, when given, routes subscriber exceptions to
 * VerifyBillEventExceptionHandler.
 */
package kd.swc.hsbp.business.cloudcolla.verify.event;

import com.google.common.eventbus.EventBus;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 在此处做一些事件的公用处理
 */
public class AbstractVerifyEventBus extends EventBus {
    private static final Log LOGGER = LogFactory.getLog(AbstractVerifyEventBus.class);

    /**
     * Form ids already registered on this bus; a thread-safe set, so concurrent register calls see
     * only one successful add per id.
     */
    private final Set<String> formIds = new CopyOnWriteArraySet<>();

    public AbstractVerifyEventBus() {
        super();
    }

    public AbstractVerifyEventBus(VerifyBillEventExceptionHandler verifyBillEventExceptionHandler) {
        super(verifyBillEventExceptionHandler);
    }

    @Override
    public void register(Object listener) {
        if (listener instanceof IVerifyBillListener) {
            String formId = ((IVerifyBillListener) listener).getBillFormId();
            // Only the first listener for a form id is subscribed; later ones with the same id are
            // logged and dropped.
            if (formIds.add(formId)) {
                super.register(listener);
            } else {
                LOGGER.info("[verifybill] formId {} already exists in this eventbus.", formId);
            }
        } else {
            // Any other listener type is rejected, and a null listener also ends up here, failing
            // with NullPointerException on getClass.
            throw new IllegalArgumentException(listener.getClass().getName() + " not supported yet.");
        }
    }

}
