// Stand-in for the HR base layer's extension-point proxy factory, with the in-memory registry of extension plug-ins
// per extension point (emptied with the store, as tests start from an empty one).
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import kd.bos.orm.impl.EntityStore;

public final class HRPlugInProxyFactory {

    private static final Map<String, List<Object>> PLUGINS = new ConcurrentHashMap<>();

    static {
        EntityStore.onClear(PLUGINS::clear);
    }

    private HRPlugInProxyFactory() {
    }

    /** Registers a plug-in for the extension point (e.g. "pkg.IService#method"). */
    public static void register(String extPointName, Object plugin) {
        PLUGINS.computeIfAbsent(extPointName, k -> new CopyOnWriteArrayList<>()).add(plugin);
    }

    /**
     * A proxy over the plug-ins registered for the extension point that are of the type and pass the filter (all when
     * the filter is null), with defaultImpl used when there is none.
     */
    public static <T> HRPluginProxy<T> create(T defaultImpl, Class<T> type, String extPointName,
            Predicate<T> pluginFilter) {
        List<T> plugins = new ArrayList<>();
        for (Object plugin : PLUGINS.getOrDefault(extPointName, new ArrayList<>())) {
            if (type.isInstance(plugin)) {
                T typed = type.cast(plugin);
                if (pluginFilter == null || pluginFilter.test(typed)) {
                    plugins.add(typed);
                }
            }
        }
        return new HRPluginProxy<>(defaultImpl, plugins);
    }
}
