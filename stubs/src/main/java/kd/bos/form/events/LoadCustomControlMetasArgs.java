// Stand-in for the platform's LoadCustomControlMetasArgs: plug-ins add the metadata of runtime controls to it.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;

public class LoadCustomControlMetasArgs {
    private final FormShowParameter formShowParameter;
    private final List<Map<String, Object>> items = new ArrayList<>();

    public LoadCustomControlMetasArgs(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    /** The control metas; a plug-in adds one map per control (keys "id", "columns", "items", ...). */
    public List<Map<String, Object>> getItems() {
        return items;
    }
}
