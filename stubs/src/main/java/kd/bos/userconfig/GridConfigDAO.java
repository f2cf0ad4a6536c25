// Stand-in for the platform's GridConfigDAO: the current user's saved column settings of an entry grid, kept in memory as JSON.
package kd.bos.userconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.entity.operate.GridConfigurationRow;

public class GridConfigDAO {
    /** user id + "|" + config key -> the rows as JSON. */
    private static final Map<String, String> STORE = new ConcurrentHashMap<>();

    /** The key a grid's setting is saved under: form id and entry key. */
    public static String buildUserConfigKey(String formId, String entryKey) {
        return formId + "." + entryKey + ".gridconfig";
    }

    /** The saved rows (fresh objects each call); an empty, modifiable list when nothing is saved. */
    public List<GridConfigurationRow> getGridConfig(String formId, String entryKey) {
        String json = STORE.get(storeKey(formId, entryKey));
        if (json == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(JSON.parseArray(json, GridConfigurationRow.class));
    }

    /** Replaces the saved rows. */
    public void saveGridConfig(String formId, String entryKey, List<GridConfigurationRow> rows) {
        STORE.put(storeKey(formId, entryKey), JSON.toJSONString(rows == null ? new ArrayList<>() : rows));
    }

    private static String storeKey(String formId, String entryKey) {
        return RequestContext.get().getCurrUserId() + "|" + buildUserConfigKey(formId, entryKey);
    }
}
