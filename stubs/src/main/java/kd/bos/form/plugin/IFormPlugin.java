// Stand-in for the platform's IFormPlugin: a plug-in that a form runs, bound to its view.
package kd.bos.form.plugin;

import kd.bos.form.IFormView;
import kd.bos.form.events.LoadCustomControlMetasArgs;

public interface IFormPlugin {

    void setView(IFormView view);

    /** Adds the metadata of controls the plug-in builds at run time. */
    void loadCustomControlMetas(LoadCustomControlMetasArgs e);
}
