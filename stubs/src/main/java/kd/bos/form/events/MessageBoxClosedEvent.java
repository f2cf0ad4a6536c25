// Stand-in for the platform's MessageBoxClosedEvent: raised when a confirm box closes, with the button pressed.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.MessageBoxResult;

public class MessageBoxClosedEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final MessageBoxResult result;
    private final String customVaule;

    public MessageBoxClosedEvent(Object source, MessageBoxResult result, String customVaule) {
        super(source);
        this.result = result;
        this.customVaule = customVaule;
    }

    public MessageBoxResult getResult() {
        return result;
    }

    /** The custom value given when the box was shown. */
    public String getCustomVaule() {
        return customVaule;
    }
}
