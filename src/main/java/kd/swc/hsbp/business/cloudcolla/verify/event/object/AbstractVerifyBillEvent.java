/*
 * Wraps the parameter map of one bill operation and collects per-listener results while the event
 * passes through the bus. Listeners report through the success methods and the exception handler
 * through error; afterwards the poster reads isSuccess and getOutputData, keyed by each listener's
 * form id.
 */
package kd.swc.hsbp.business.cloudcolla.verify.event.object;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.swc.hsbp.business.cloudcolla.verify.event.IVerifyBillListener;

/**
 * 验证数据变化事件的封装对象
 */
public abstract class AbstractVerifyBillEvent extends EventObject {
    private static final long serialVersionUID = 6653770667184290647L;
    
    /**
     * Starts true and only ever flips to false, in error; success calls never reset it.
     */
    private boolean success = true; // FALSE异常
    private Map<String, Map<String, Object>> outputData = new ConcurrentHashMap<>(16);

    public AbstractVerifyBillEvent(Map<String, Object> source) {
        super(source);
    }

    public synchronized void success(IVerifyBillListener listener, Map<String, Object> value) {
        String formId = listener.getBillFormId();
        if (formId == null) {
            return;
        }

        Map<String, Object> data = outputData.get(formId);
        // putIfAbsent keeps whichever inner map got in first, so all writers for one form id share
        // a single map.
        if (data == null) {
            data = new ConcurrentHashMap<>(16);
            Map<String, Object> objectMap = outputData.putIfAbsent(formId, data);
            if (objectMap != null) {
                data = objectMap;
            }
        }

        for (Map.Entry<String, Object> entry : value.entrySet()) {
            String key = entry.getKey();
            Object dataValue = entry.getValue();
            // Null keys and values are skipped because ConcurrentHashMap rejects them; existing
            // keys are overwritten, so reporting count=1 then count=2 leaves 2.
            if (key != null && dataValue != null) {
                data.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public synchronized void success(IVerifyBillListener listener, String key, Object value) {
        String formId = listener.getBillFormId();
        if (formId == null) {
            return;
        }

        Map<String, Object> data = outputData.get(formId);
        if (data == null) {
            data = new ConcurrentHashMap<>(16);
            Map<String, Object> objectMap = outputData.putIfAbsent(formId, data);
            if (objectMap != null) {
                data = objectMap;
            }
        }
        // Unlike the map overload, the first value for a key wins: count=1 then count=2 leaves 1.
        // A null key or value throws NullPointerException.
        data.putIfAbsent(key, value);
    }

    public synchronized void error(IVerifyBillListener listener, String msg) {
        this.success = false;
        Map<String, Object> data = new HashMap<>(16);
        data.put("success", Boolean.FALSE);
        data.put("msg", msg);
        // If the form id already has output from an earlier success call, that output stays and
        // this error entry is dropped, though isSuccess still turns false.
        outputData.putIfAbsent(listener.getBillFormId(), data);
    }

    public boolean isSuccess() {
        return success;
    }

    public Map<String, Map<String, Object>> getOutputData() {
        return outputData;
    }

    @Override
    public Map<String, Object> getSource() {
        return (Map<String, Object>) super.getSource();
    }
}
