// Stand-in for the platform's database behind the ORM: an in-memory store per JVM, entity -> id -> stored row.
package kd.bos.orm.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.LongProp;

/**
 * Rows are kept as deep copies whose basedata values are id-only references; reads hand out fresh copies whose
 * references fill themselves from the store on first read. Ids are increasing longs.
 */
public final class EntityStore {
    private static final Map<String, Map<Object, DynamicObject>> DATA = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1_000_000L);
    private static final AtomicLong VERSION = new AtomicLong();
    private static final List<Runnable> CLEAR_LISTENERS = new ArrayList<>();

    private EntityStore() {
    }

    /** Grows with every change of the stored rows. */
    public static long version() {
        return VERSION.get();
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return DATA.computeIfAbsent(entity, key -> java.util.Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /** Forgets every stored row (tests start from an empty store). */
    public static void clear() {
        DATA.clear();
        VERSION.incrementAndGet();
        synchronized (CLEAR_LISTENERS) {
            CLEAR_LISTENERS.forEach(Runnable::run);
        }
    }

    /** The rows of every entity as they are now (stored rows are never changed in place, so the maps are enough). */
    public static synchronized Object snapshot() {
        Map<String, Map<Object, DynamicObject>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Map<Object, DynamicObject>> table : DATA.entrySet()) {
            synchronized (table.getValue()) {
                copy.put(table.getKey(), new LinkedHashMap<>(table.getValue()));
            }
        }
        return copy;
    }

    /** Puts the rows of a snapshot back. */
    @SuppressWarnings("unchecked")
    public static synchronized void restore(Object snapshot) {
        DATA.clear();
        VERSION.incrementAndGet();
        for (Map.Entry<String, Map<Object, DynamicObject>> table : ((Map<String, Map<Object, DynamicObject>>) snapshot).entrySet()) {
            table(table.getKey()).putAll(table.getValue());
        }
    }

    /** Lets a stand-in that keeps its own state beside the store forget it when the store is cleared. */
    public static void onClear(Runnable listener) {
        synchronized (CLEAR_LISTENERS) {
            CLEAR_LISTENERS.add(listener);
        }
    }

    /** The entities that hold rows now. */
    public static Collection<String> entities() {
        return new ArrayList<>(DATA.keySet());
    }

    private static Object key(Object pk) {
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        if (pk instanceof String && ((String) pk).matches("-?\\d+")) {
            return Long.parseLong((String) pk);
        }
        return pk;
    }

    private static boolean emptyPk(Object pk) {
        return pk == null || "".equals(pk) || (pk instanceof Number && ((Number) pk).longValue() == 0L);
    }

    /** Saves each object under its entity: new ids for rows that have none, then a copy into the store. */
    public static synchronized void save(DynamicObject... objects) {
        for (DynamicObject object : objects) {
            assignIds(object);
            String entity = object.getDataEntityType().getName();
            table(entity).put(key(object.getPkValue()), copy(object, true));
            VERSION.incrementAndGet();
            object.getDataEntityState().setFromDatabase(true);
            object.getDataEntityState().clearChanges();
        }
    }

    private static void assignIds(DynamicObject object) {
        DynamicObjectType type = object.getDataEntityType();
        IDataEntityProperty pk = type.getPrimaryKey();
        if (pk != null && emptyPk(object.getPkValue())) {
            object.set(pk, pk.getPropertyType() == String.class ? String.valueOf(newId()) : (Object) newId());
        }
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof DynamicCollectionProperty && object.hasValue(property.getName())) {
                int seq = 1;
                for (DynamicObject row : object.getDynamicObjectCollection(property.getName())) {
                    assignIds(row);
                    if (row.containsProperty("seq") && row.getInt("seq") == 0) {
                        row.set("seq", seq);
                    }
                    seq++;
                }
            }
        }
    }

    /** A fresh copy of a stored row, or null. */
    public static DynamicObject load(String entity, Object pk) {
        DynamicObject stored = table(entity).get(key(pk));
        return stored == null ? null : copy(stored, false);
    }

    /** Fresh copies of every stored row of an entity, in the order they were first saved. */
    public static List<DynamicObject> loadAll(String entity) {
        List<DynamicObject> stored;
        Map<Object, DynamicObject> table = table(entity);
        synchronized (table) {
            stored = new ArrayList<>(table.values());
        }
        List<DynamicObject> copies = new ArrayList<>(stored.size());
        for (DynamicObject row : stored) {
            copies.add(copy(row, false));
        }
        return copies;
    }

    public static synchronized int delete(String entity, Collection<?> pks) {
        int count = 0;
        for (Object pk : pks) {
            if (table(entity).remove(key(pk)) != null) {
                VERSION.incrementAndGet();
                count++;
            }
        }
        return count;
    }

    /** A reference to a row of the type by id: it fills itself from the store when a value other than its id is read. */
    public static DynamicObject reference(DynamicObjectType type, Object id) {
        if (type == null) {
            type = idOnlyType("unknown");
        }
        DynamicObject ref = new DynamicObject(type);
        IDataEntityProperty pk = type.getPrimaryKey();
        ref.setRaw(pk.getName(), pk.getPropertyType() == String.class ? String.valueOf(id) : (Object) Long.valueOf(id.toString()));
        final String entity = type.getName();
        ref.setLoader(target -> {
            DynamicObject stored = table(entity).get(key(target.getPkValue()));
            if (stored != null) {
                fill(target, stored, false);
                target.getDataEntityState().setFromDatabase(true);
            }
        });
        return ref;
    }

    /** The type of a reference whose entity has no schema: it holds the id alone. */
    public static DynamicObjectType idOnlyType(String entity) {
        DynamicObjectType type = new DynamicObjectType(entity);
        LongProp id = new LongProp();
        id.setName("id");
        type.addProperty(id);
        return type;
    }

    private static void fill(DynamicObject target, DynamicObject source, boolean forStore) {
        for (IDataEntityProperty property : source.getDataEntityType().getProperties()) {
            if (source.hasValue(property.getName()) && !target.hasValue(property.getName())
                    && target.getDataEntityType().getProperties().get(property.getName()) != null) {
                target.setRaw(property.getName(), copyValue(property, source.get(property), target, forStore));
            }
        }
    }

    /** A deep copy: entries copied row by row, basedata kept as references (id-only when stored). */
    public static DynamicObject copy(DynamicObject source, boolean forStore) {
        DynamicObject target = new DynamicObject(source.getDataEntityType());
        fill(target, source, forStore);
        target.getDataEntityState().setFromDatabase(source.getDataEntityState().getFromDatabase() || !forStore);
        return target;
    }

    private static Object copyValue(IDataEntityProperty property, Object value, DynamicObject owner, boolean forStore) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            DynamicObjectCollection copies = new DynamicObjectCollection(rows.getDynamicObjectType(), owner);
            for (DynamicObject row : rows) {
                copies.add(copy(row, forStore));
            }
            return copies;
        }
        if (value instanceof DynamicObject && property instanceof DynamicComplexProperty) {
            DynamicObject ref = (DynamicObject) value;
            DynamicObjectType refType = ref.getDataEntityType();
            if (EntityMetadataCache.exists(refType.getName())) {
                return reference(refType, ref.getPkValue());
            }
            return copy(ref, forStore);
        }
        if (value instanceof LocaleString) {
            return LocaleString.fromMap((LocaleString) value);
        }
        if (value instanceof Date) {
            return value instanceof java.sql.Timestamp || value instanceof java.sql.Date ? new Date(((Date) value).getTime())
                    : ((Date) value).clone();
        }
        return value;
    }
}
