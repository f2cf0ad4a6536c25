// Stand-in for the platform's metadata cache: builds entity types from the schema resource "entity-schema.json".
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/**
 * The schema: {@code { entity: { "name": display name, "table": raw-SQL table, "columns": {field: column},
 * "fields": {field: "kind [argument]"}, "entries": {entry: {same, nested}} } }}. Kinds: text, localetext,
 * largetext, long, bigint, integer, decimal [precision,scale [range]], date, datetime, createdate, modifydate, time,
 * boolean, combo [value:name,...], basedata entity, mainorg entity, mulbasedata entity. "operations": {key: {"permission":
 * item id}}. Every entity has "id";
 * every entry row has "id" and "seq"; the key is a long unless "fields" gives "id" another kind.
 */
public final class EntityMetadataCache {
    public static final String SCHEMA_RESOURCE = "entity-schema.json";

    private static final Map<String, JSONObject> SCHEMA = loadSchema();
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private EntityMetadataCache() {
    }

    private static Map<String, JSONObject> loadSchema() {
        try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream(SCHEMA_RESOURCE)) {
            // With no schema resource on the class path, this stub knows no entity at all: exists
            // is false for every name, and getDataEntityType throws for every name.
            if (in == null) {
                return new LinkedHashMap<>();
            }
            byte[] bytes = readAll(in);
            JSONObject root = JSON.parseObject(new String(bytes, StandardCharsets.UTF_8), Feature.OrderedField);
            Map<String, JSONObject> schema = new LinkedHashMap<>();
            for (String entity : root.keySet()) {
                schema.put(entity, root.getJSONObject(entity));
            }
            return schema;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + SCHEMA_RESOURCE, e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The schema entry of an entity (table and columns are read by the database stand-in), or null. */
    public static JSONObject getSchema(String entityName) {
        return SCHEMA.get(entityName);
    }

    public static java.util.Set<String> getSchemaEntityNames() {
        return SCHEMA.keySet();
    }

    public static boolean exists(String entityName) {
        return SCHEMA.containsKey(entityName) || TYPES.containsKey(entityName);
    }

    public static MainEntityType getDataEntityType(String entityName) {
        MainEntityType type = TYPES.get(entityName);
        if (type != null) {
            return type;
        }
        JSONObject spec = SCHEMA.get(entityName);
        if (spec == null) {
            throw new KDException(new ErrorCode("bos.entityNotExists", "Entity \"{0}\" does not exist."), entityName);
        }
        synchronized (TYPES) {
            type = TYPES.get(entityName);
            if (type == null) {
                type = new MainEntityType(entityName);
                TYPES.put(entityName, type);
                build(type, type, spec, entityName);
            }
        }
        return type;
    }

    /** The metadata of an entity's operation from the schema's "operations" (for example its "permission" item), or null. */
    public static Map<String, Object> getDataEntityOperate(String entityName, String operationKey) {
        JSONObject spec = SCHEMA.get(entityName);
        JSONObject operations = spec == null ? null : spec.getJSONObject("operations");
        return operations == null ? null : operations.getJSONObject(operationKey);
    }

    private static void build(MainEntityType main, EntityType type, JSONObject spec, String entityName) {
        type.setDisplayName(new LocaleString(spec.containsKey("name") ? spec.getString("name") : entityName));
        type.setAlias(spec.getString("table"));
        if (spec.containsKey("app")) {
            main.setAppId(spec.getString("app"));
        }
        JSONObject fields = spec.getJSONObject("fields");
        // The key is a long unless the schema gives "id" a kind of its own (a text key, say).
        addField(type, "id", fields != null && fields.containsKey("id") ? fields.getString("id") : "long");
        ((DynamicSimpleProperty) type.getProperty("id")).setPrimaryKey(true);
        if (type instanceof EntryType) {
            IntegerProp seq = new IntegerProp();
            seq.setName("seq");
            type.addProperty(seq);
        }
        if (fields != null) {
            for (String field : fields.keySet()) {
                if ("id".equals(field)) {
                    continue;
                }
                addField(type, field, fields.getString(field));
            }
        }
        // Stored fields carry their column: the schema's "columns" entry, else "F" + name ("F" + name + "ID" for a
        // basedata), the key "FID" ("FENTRYID" in an entry); reference ids and collections are not columns.
        JSONObject columns = spec.getJSONObject("columns");
        for (IDataEntityProperty property : type.getProperties()) {
            String name = property.getName();
            if (property instanceof DynamicProperty && !property.isDbIgnore() && !(property instanceof DynamicCollectionProperty)) {
                ((DynamicProperty) property).setAlias(columns != null && columns.containsKey(name) ? columns.getString(name)
                        : "id".equals(name) ? (type instanceof EntryType ? "FENTRYID" : "FID")
                        : "F" + name.toUpperCase(Locale.ROOT) + (property instanceof DynamicComplexProperty ? "ID" : ""));
            }
        }
        JSONObject entries = spec.getJSONObject("entries");
        if (entries != null) {
            for (String entry : entries.keySet()) {
                EntryType entryType = type instanceof EntryType ? new SubEntryType(entry) : new EntryType(entry);
                entryType.setParent(type);
                main.getAllEntities().put(entry, entryType);
                build(main, entryType, entries.getJSONObject(entry), entry);
                type.addProperty(new EntryProp(entry, entryType));
            }
        }
    }

    private static void addField(DynamicObjectType type, String field, String kindSpec) {
        String kind = kindSpec.trim();
        String argument = null;
        int space = kind.indexOf(' ');
        if (space > 0) {
            argument = kind.substring(space + 1).trim();
            kind = kind.substring(0, space);
        }
        DynamicProperty property;
        switch (kind) {
            case "text":
                property = new TextProp();
                break;
            case "localetext":
                property = new MuliLangTextProp();
                break;
            case "largetext":
                property = new LargeTextProp();
                break;
            case "long":
                property = new LongProp();
                break;
            case "bigint":
                property = new BigIntProp();
                break;
            case "integer":
                property = new IntegerProp();
                break;
            case "decimal":
                DecimalProp decimal = new DecimalProp();
                if (argument != null) {
                    // "23,2" or "23,2 [0,100]": precision, scale and the allowed range.
                    String[] words = argument.split("\\s+", 2);
                    String[] parts = words[0].split(",");
                    decimal.setPrecision(Integer.parseInt(parts[0].trim()));
                    decimal.setScale(Integer.parseInt(parts[1].trim()));
                    decimal.setDataScope(words.length > 1 ? words[1] : null);
                }
                property = decimal;
                break;
            case "date":
                property = new DateProp();
                break;
            case "datetime":
                property = new DateTimeProp();
                break;
            case "createdate":
                property = new CreateDateProp();
                break;
            case "modifydate":
                property = new ModifyDateProp();
                break;
            case "time":
                property = new TimeProp();
                break;
            case "boolean":
                property = new BooleanProp();
                break;
            case "combo":
                ComboProp combo = new ComboProp();
                if (argument != null) {
                    for (String item : argument.split(",")) {
                        String[] valueAndName = item.split(":", 2);
                        combo.getComboItems().add(new ValueMapItem("", valueAndName[0].trim(),
                                new LocaleString(valueAndName.length > 1 ? valueAndName[1].trim() : valueAndName[0].trim())));
                    }
                }
                property = combo;
                break;
            case "basedata":
            case "mainorg":
                BasedataProp basedata = "mainorg".equals(kind) ? new MainOrgProp() : new BasedataProp();
                basedata.setBaseEntityId(argument);
                basedata.setName(field);
                basedata.setDisplayName(new LocaleString(field));
                type.addProperty(basedata);
                DynamicSimpleProperty refId = basedata.createRefIDProp();
                basedata.setRefIdProp(refId);
                basedata.setRefIdPropName(refId.getName());
                refId.setDbIgnore(true);
                type.addProperty(refId);
                return;
            case "mulbasedata":
                EntryType itemType = new EntryType(type.getName() + "_" + field);
                LongProp pk = new LongProp();
                pk.setName("pkid");
                pk.setPrimaryKey(true);
                itemType.setPrimaryKeyName("pkid");
                itemType.addProperty(pk);
                addField(itemType, "fbasedataid", "basedata " + argument);
                MulBasedataProp multi = new MulBasedataProp();
                multi.setBaseEntityId(argument);
                multi.setItemType(itemType);
                property = multi;
                break;
            default:
                throw new IllegalArgumentException("Unknown field kind '" + kind + "' of " + type.getName() + "." + field);
        }
        property.setName(field);
        property.setDisplayName(new LocaleString(field));
        type.addProperty(property);
    }
}
