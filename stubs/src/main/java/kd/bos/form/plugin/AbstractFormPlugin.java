// Stand-in for the platform's AbstractFormPlugin: base class of form plug-ins, holding the view it runs in.
package kd.bos.form.plugin;

import kd.bos.form.IFormView;
import kd.bos.form.events.LoadCustomControlMetasArgs;

public abstract class AbstractFormPlugin implements IFormPlugin {
    private IFormView view;

    public IFormView getView() {
        return view;
    }

    @Override
    public void setView(IFormView view) {
        this.view = view;
    }

    /** Adds nothing; a plug-in that builds controls at run time overrides it. */
    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
    }
}
