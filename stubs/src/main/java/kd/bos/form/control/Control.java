// Stand-in for the platform's Control: a control of a form, known by its key and bound to its view.
package kd.bos.form.control;

import kd.bos.form.IFormView;

public class Control {
    protected IFormView view;
    private String key;
    private String id;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }
}
