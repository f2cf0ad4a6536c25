// Stand-in for the platform's BeforeF7SelectEvent: raised before an F7 list opens; its show parameter can still be changed.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final FormShowParameter formShowParameter;

    public BeforeF7SelectEvent(Object source, FormShowParameter formShowParameter) {
        super(source);
        this.formShowParameter = formShowParameter;
    }

    /** The show parameter of the selection list about to open. */
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
