// Stand-in for the HR base layer's extension-point proxy: calls the plug-ins registered for an extension point, or the
// default implementation when none is registered.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {

    private final T defaultImpl;
    private final List<T> plugins;

    HRPluginProxy(T defaultImpl, List<T> plugins) {
        this.defaultImpl = defaultImpl;
        this.plugins = plugins;
    }

    /** Applies call to each registered plug-in, or to the default implementation when there is none; the results. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        if (plugins.isEmpty()) {
            if (defaultImpl != null) {
                results.add(call.apply(defaultImpl));
            }
            return results;
        }
        for (T plugin : plugins) {
            results.add(call.apply(plugin));
        }
        return results;
    }
}
