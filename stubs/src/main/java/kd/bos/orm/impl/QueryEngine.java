// Stand-in for the platform's ORM query engine: evaluates select lists, filters and order-by on the in-memory store.
package kd.bos.orm.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * Paths are dotted field names ("org.name", "entryentity.amount", "subentryentity.item.number"). Entries and
 * multi-basedata named in the select list (or order-by) give one result row per row of theirs; those named only in
 * filters match when any of their rows does.
 */
public final class QueryEngine {

    private QueryEngine() {
    }

    /** One selected column: the path it reads and the name it is returned under. */
    public static final class Column {
        public final String path;
        public final String alias;

        Column(String path, String alias) {
            this.path = path;
            this.alias = alias;
        }
    }

    public static List<Column> parseSelect(String selectFields) {
        List<Column> columns = new ArrayList<>();
        if (selectFields == null) {
            return columns;
        }
        for (String item : selectFields.split(",")) {
            String text = item.trim();
            if (text.isEmpty()) {
                continue;
            }
            String[] words = text.split("\\s+");
            if (words.length == 3 && "as".equalsIgnoreCase(words[1])) {
                columns.add(new Column(words[0], words[2]));
            } else if (words.length == 2) {
                columns.add(new Column(words[0], words[1]));
            } else {
                columns.add(new Column(text, text));
            }
        }
        return columns;
    }

    /** The stored rows of the entity that match every filter (an entry filter matches when one of its rows does). */
    public static List<DynamicObject> find(String entity, QFilter[] filters, String orderBy) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject object : EntityStore.loadAll(entity)) {
            if (matches(type, object, Collections.<String, DynamicObject>emptyMap(), filters)) {
                result.add(object);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            List<Object[]> pairs = new ArrayList<>();
            for (DynamicObject object : result) {
                pairs.add(new Object[]{object, Collections.<String, DynamicObject>emptyMap()});
            }
            pairs.sort(comparator(type, parseOrder(orderBy)));
            result.clear();
            for (Object[] pair : pairs) {
                result.add((DynamicObject) pair[0]);
            }
        }
        return result;
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<Column> columns = parseSelect(selectFields);
        List<String> expandPaths = new ArrayList<>();
        for (Column column : columns) {
            expandPaths.add(column.path);
        }
        List<String[]> orders = parseOrder(orderBy);
        for (String[] order : orders) {
            expandPaths.add(order[0]);
        }
        List<String[]> chain = collectionChain(type, expandPaths);
        List<Object[]> matched = new ArrayList<>();
        for (DynamicObject object : EntityStore.loadAll(entity)) {
            for (Map<String, DynamicObject> context : expand(object, chain, Collections.<String, DynamicObject>emptyMap())) {
                if (matches(type, object, context, filters)) {
                    matched.add(new Object[]{object, context});
                }
            }
        }
        if (!orders.isEmpty()) {
            matched.sort(comparator(type, orders));
        }
        DynamicObjectType rowType = new DynamicObjectType(entity);
        for (Column column : columns) {
            rowType.addProperty(new DynamicSimpleProperty(column.alias, Object.class, null));
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
        for (Object[] match : matched) {
            if (top > 0 && rows.size() >= top) {
                break;
            }
            @SuppressWarnings("unchecked")
            Map<String, DynamicObject> context = (Map<String, DynamicObject>) match[1];
            DynamicObject row = new DynamicObject(rowType);
            for (Column column : columns) {
                row.setRaw(column.alias, plain(resolve(type, (DynamicObject) match[0], column.path, context)));
            }
            rows.add(row);
        }
        return rows;
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof Collection) {
            List<Object> values = new ArrayList<>();
            for (Object one : (Collection<?>) value) {
                values.add(plain(one));
            }
            return values;
        }
        return value;
    }

    private static boolean matches(MainEntityType type, DynamicObject object, Map<String, DynamicObject> context, QFilter[] filters) {
        if (filters == null) {
            return true;
        }
        for (QFilter filter : filters) {
            if (filter == null) {
                continue;
            }
            List<String[]> chain = collectionChain(type, filter.getAllProperties());
            chain.removeIf(link -> context.containsKey(link[0]));
            boolean any = false;
            for (Map<String, DynamicObject> inner : expand(object, chain, context)) {
                if (filter.test(path -> path.matches("\\d+") ? (Object) Long.valueOf(path) : plain(resolve(type, object, path, inner)))) {
                    any = true;
                    break;
                }
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    /** The collections (entries, sub-entries, multi-basedata) that the paths pass through: {name, parent name}, parents first. */
    private static List<String[]> collectionChain(MainEntityType type, Collection<String> paths) {
        Map<String, String> parents = new LinkedHashMap<>();
        for (String path : paths) {
            if (path == null) {
                continue;
            }
            IDataEntityType current = type;
            String parent = null;
            String[] segments = qualify(type, path).split("\\.");
            for (int i = 0; i < segments.length; i++) {
                IDataEntityProperty property = current.getProperties().get(segments[i]);
                if (property == null && i == 0 && type.getAllEntities().containsKey(segments[i])) {
                    // A sub-entry named directly: its parent entries come first.
                    List<String> lineage = new ArrayList<>();
                    IDataEntityType entry = type.getAllEntities().get(segments[i]);
                    while (entry != null && entry != type) {
                        lineage.add(0, entry.getName());
                        entry = entry.getParent();
                    }
                    for (String name : lineage) {
                        parents.putIfAbsent(name, parent);
                        parent = name;
                    }
                    current = type.getAllEntities().get(segments[i]);
                    continue;
                }
                if (property instanceof DynamicCollectionProperty) {
                    parents.putIfAbsent(property.getName(), parent);
                    parent = property.getName();
                    current = ((DynamicCollectionProperty) property).getItemType();
                } else {
                    break;
                }
            }
        }
        List<String[]> chain = new ArrayList<>();
        for (Map.Entry<String, String> link : parents.entrySet()) {
            chain.add(new String[]{link.getKey(), link.getValue()});
        }
        return chain;
    }

    private static List<Map<String, DynamicObject>> expand(DynamicObject object, List<String[]> chain, Map<String, DynamicObject> start) {
        List<Map<String, DynamicObject>> contexts = new ArrayList<>();
        contexts.add(start);
        for (String[] link : chain) {
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> context : contexts) {
                DynamicObject owner = link[1] == null ? object : context.get(link[1]);
                List<DynamicObject> rows = owner == null ? Collections.<DynamicObject>emptyList()
                        : owner.getDynamicObjectCollection(link[0]);
                if (rows.isEmpty()) {
                    Map<String, DynamicObject> copy = new HashMap<>(context);
                    copy.put(link[0], null);
                    next.add(copy);
                }
                for (DynamicObject row : rows) {
                    Map<String, DynamicObject> copy = new HashMap<>(context);
                    copy.put(link[0], row);
                    next.add(copy);
                }
            }
            contexts = next;
        }
        return contexts;
    }

    /** A field of an entry named without its entry ("amount" for "entryentity.amount") gets the entry in front. */
    private static String qualify(EntityType type, String path) {
        String first = path.split("\\.")[0];
        if (!(type instanceof MainEntityType) || type.getProperties().get(first) != null
                || ((MainEntityType) type).getAllEntities().containsKey(first)) {
            return path;
        }
        for (EntityType entity : ((MainEntityType) type).getAllEntities().values()) {
            if (entity != type && entity.getProperties().get(first) != null) {
                return entity.getName() + "." + path;
            }
        }
        return path;
    }

    /** The value at a dotted path, reading entry rows from the context and following basedata references. */
    public static Object resolve(EntityType type, DynamicObject object, String path, Map<String, DynamicObject> context) {
        Object current = object;
        IDataEntityProperty last = null;
        String[] segments = qualify(type, path).split("\\.");
        for (int i = 0; i < segments.length; i++) {
            String segment = segments[i];
            if (current == null) {
                // An empty basedata keeps id 0 in its column, so "org.id" of a row without org is 0.
                boolean emptyRefId = i == segments.length - 1 && "id".equals(segment) && last instanceof DynamicComplexProperty;
                return emptyRefId ? (Object) 0L : null;
            }
            if (current instanceof Collection) {
                List<Object> values = new ArrayList<>();
                String rest = String.join(".", java.util.Arrays.copyOfRange(segments, i, segments.length));
                for (Object one : (Collection<?>) current) {
                    values.add(resolve(type, (DynamicObject) one, rest, context));
                }
                return values;
            }
            DynamicObject row = (DynamicObject) current;
            IDataEntityProperty property = row.getDataEntityType().getProperties().get(segment);
            if (property == null) {
                if (context.containsKey(segment)) {
                    current = context.get(segment);
                    continue;
                }
                if (i == 0 && type.getName().equals(segment) && segments.length > 1) {
                    continue;
                }
                if (segment.endsWith("_id") && row.getDataEntityType().getProperties().get(segment.substring(0, segment.length() - 3)) != null) {
                    current = row.get(segment);
                    continue;
                }
                throw new IllegalArgumentException("Field '" + path + "' does not exist in entity '" + type.getName() + "'.");
            }
            last = property;
            if (property instanceof DynamicCollectionProperty && context.containsKey(segment)) {
                current = context.get(segment);
            } else {
                current = row.get(property);
            }
        }
        // An empty basedata is stored as id 0, as its column holds.
        return current == null && last instanceof DynamicComplexProperty ? (Object) 0L : current;
    }

    private static List<String[]> parseOrder(String orderBy) {
        List<String[]> orders = new ArrayList<>();
        if (orderBy == null) {
            return orders;
        }
        for (String item : orderBy.split(",")) {
            String[] words = item.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            orders.add(new String[]{words[0], words.length > 1 ? words[1].toLowerCase() : "asc"});
        }
        return orders;
    }

    private static Comparator<Object[]> comparator(MainEntityType type, List<String[]> orders) {
        return (a, b) -> {
            for (String[] order : orders) {
                @SuppressWarnings("unchecked")
                Object va = plain(resolve(type, (DynamicObject) a[0], order[0], (Map<String, DynamicObject>) a[1]));
                @SuppressWarnings("unchecked")
                Object vb = plain(resolve(type, (DynamicObject) b[0], order[0], (Map<String, DynamicObject>) b[1]));
                int result = QFilter.compare(va, vb);
                if (result != 0) {
                    return "desc".equals(order[1]) ? -result : result;
                }
            }
            return 0;
        };
    }

}
