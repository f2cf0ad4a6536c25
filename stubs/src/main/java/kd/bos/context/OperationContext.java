// Stand-in for the platform's operation context: what the current thread is doing (form, operation), handed to workers.
package kd.bos.context;

import java.io.Serializable;

public class OperationContext implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final ThreadLocal<OperationContext> CURRENT = ThreadLocal.withInitial(OperationContext::new);

    private String formId;
    private String opKey;

    public static OperationContext get() {
        return CURRENT.get();
    }

    public static void set(OperationContext context) {
        CURRENT.set(context);
    }

    public static OperationContext copy(OperationContext source) {
        OperationContext context = new OperationContext();
        if (source != null) {
            context.formId = source.formId;
            context.opKey = source.opKey;
        }
        return context;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getOpKey() {
        return opKey;
    }

    public void setOpKey(String opKey) {
        this.opKey = opKey;
    }
}
