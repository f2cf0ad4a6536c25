/*
 * Handles an exception thrown by a subscriber by logging it and recording a failure on the event
 * itself, so the code that posted the event can read the failure afterwards.
 */
package kd.swc.hsbp.business.cloudcolla.verify.event;

import com.google.common.eventbus.SubscriberExceptionContext;
import com.google.common.eventbus.SubscriberExceptionHandler;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.business.cloudcolla.verify.event.object.AbstractVerifyBillEvent;

/**
 * 异常处理
 */
public class VerifyBillEventExceptionHandler implements SubscriberExceptionHandler {
    private final static Log LOGGER = LogFactory.getLog(VerifyBillEventExceptionHandler.class);
    @Override
    public void handleException(Throwable exception, SubscriberExceptionContext context) {
        // Both casts assume the bus only carries AbstractVerifyBillEvent objects and
        // IVerifyBillListener subscribers; anything else throws ClassCastException here.
        AbstractVerifyBillEvent event = (AbstractVerifyBillEvent) context.getEvent();
        IVerifyBillListener subscriber = (IVerifyBillListener) context.getSubscriber();
        LOGGER.info("listener {} run {} error,", subscriber.getBillFormId(), event.getClass(), exception);
        event.error(subscriber, exception.getMessage());
    }

}
