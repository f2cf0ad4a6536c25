// Stand-in for the platform's Tab container: tab pages keyed by page id, with their captions.
package kd.bos.form.container;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.control.Control;

public class Tab extends Control {
    private final Map<String, String> tabNames = new LinkedHashMap<>();

    /** Renames the tab page that shows the page pageId. */
    public void updateTabName(String pageId, String name) {
        tabNames.put(pageId, name);
    }

    /** The caption given to the tab page of pageId, or null. */
    public String getTabName(String pageId) {
        return tabNames.get(pageId);
    }
}
