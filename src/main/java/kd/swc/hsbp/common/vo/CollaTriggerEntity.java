/*
 * Describes one trigger of a collaboration action: the entity it writes, whether its data comes
 * from the field mapping scheme, a policy id per field, the field list and the plug-ins that run
 * for it. fieldRules, fields and plugins have no setters and are filled through their getters.
 * toMap exports everything except the plug-ins.
 */
package kd.swc.hsbp.common.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 协作事务的触发器：实体对象、是否走字段映射、字段规则策略、字段与插件
 */
public class CollaTriggerEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long triggerId;

    /** "1" when the trigger's data comes from the field mapping scheme. */
    private String fieldMap;

    private String objectName;

    /** Field key to the policy id of its field rule. */
    private Map<String, Long> fieldRules = new HashMap<>(16);

    private List<String> fields = new ArrayList<>(10);

    /**
     * Transient, so plug-ins are not serialized. After deserialization this field is null, because
     * field initializers do not run when a Serializable object is read back from a stream.
     */
    private transient List<AbstractCloudCollaExecutePlugin> plugins = new ArrayList<>(4);

    public Long getTriggerId() {
        return triggerId;
    }

    public void setTriggerId(Long triggerId) {
        this.triggerId = triggerId;
    }

    public String getFieldMap() {
        return fieldMap;
    }

    public void setFieldMap(String fieldMap) {
        this.fieldMap = fieldMap;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public Map<String, Long> getFieldRules() {
        return fieldRules;
    }

    public List<String> getFields() {
        return fields;
    }

    public List<AbstractCloudCollaExecutePlugin> getPlugins() {
        return plugins;
    }

    /**
     * triggerId, fieldMap, objectName, fieldRules and fields as a map.
     */
    Map<String, Object> toMap() {
        // Package-private, for the context's map. The same fieldRules map and fields list objects
        // are put in, so changes made through the map reach the trigger.
        Map<String, Object> map = new LinkedHashMap<>(8);
        map.put("triggerId", triggerId);
        map.put("fieldMap", fieldMap);
        map.put("objectName", objectName);
        map.put("fieldRules", fieldRules);
        map.put("fields", fields);
        return map;
    }
}
