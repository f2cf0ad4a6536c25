// Stand-in for the platform's client view proxy: records the actions and control-method calls queued for the client, and holds grid states.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.EntryState;

public class ClientViewProxy implements IClientViewProxy {
    private final List<Map<String, Object>> actions = new ArrayList<>();
    private final List<Map<String, Object>> invokedMethods = new ArrayList<>();
    private final Map<String, EntryState> entryStates = new HashMap<>();

    @Override
    public void invokeControlMethod(String key, String methodName, Object... args) {
        Map<String, Object> call = new HashMap<>(4);
        call.put("key", key);
        call.put("methodName", methodName);
        call.put("args", args);
        invokedMethods.add(call);
    }

    @Override
    public void addAction(String actionName, Object param) {
        Map<String, Object> action = new HashMap<>(4);
        action.put("actionName", actionName);
        action.put("param", param);
        actions.add(action);
    }

    @Override
    public void removeAction(String actionName) {
        actions.removeIf(action -> actionName.equals(action.get("actionName")));
    }

    @Override
    public EntryState getEntryState(String key) {
        return entryStates.computeIfAbsent(key, k -> new EntryState());
    }

    /** The queued page actions, each {"actionName", "param"}. */
    public List<Map<String, Object>> getActions() {
        return actions;
    }

    /** The queued control-method calls, each {"key", "methodName", "args"}. */
    public List<Map<String, Object>> getInvokedMethods() {
        return invokedMethods;
    }
}
