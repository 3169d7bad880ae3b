// Stand-in for the platform's database of bills: saved data objects, kept in memory for the JVM.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public final class Store {
    private static final AtomicLong IDS = new AtomicLong(100000);
    private static final Map<String, Map<Long, Map<String, Object>>> TABLES = new HashMap<>();

    private Store() {
    }

    private static Map<Long, Map<String, Object>> table(String entity) {
        Meta.entity(entity);
        return TABLES.computeIfAbsent(entity, k -> new TreeMap<>());
    }

    /** Stores the object; it and its new entry rows get ids. */
    public static synchronized void save(DynamicObject obj) {
        Map<String, Object> row = snapshot(obj);
        table(obj.getDataEntityType().getName()).put((Long) row.get("id"), row);
    }

    private static Map<String, Object> snapshot(DynamicObject obj) {
        if (obj.getLong("id") == 0) {
            obj.set("id", IDS.incrementAndGet());
        }
        Map<String, Object> row = new LinkedHashMap<>();
        for (DynamicProperty p : obj.getDataEntityType().getProperties().values()) {
            Object v = obj.get(p.getName());
            if (p.getEntryType() != null) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (DynamicObject entryRow : (DynamicObjectCollection) v) {
                    rows.add(snapshot(entryRow));
                }
                v = rows;
            } else if (p.isRef() && v != null) {
                v = ((DynamicObject) v).getPkValue();
            } else {
                v = p.convert(v);
            }
            row.put(p.getName(), v);
        }
        return row;
    }

    public static synchronized DynamicObject load(String entity, Object pk) {
        long id;
        try {
            id = Long.parseLong(String.valueOf(pk));
        } catch (NumberFormatException e) {
            return null;
        }
        Map<String, Object> row = table(entity).get(id);
        return row == null ? null : restore(Meta.entity(entity), row);
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject restore(DynamicObjectType type, Map<String, Object> row) {
        DynamicObject obj = new DynamicObject(type);
        for (DynamicProperty p : type.getProperties().values()) {
            Object v = row.get(p.getName());
            if (p.getEntryType() != null) {
                for (Map<String, Object> entryRow : (List<Map<String, Object>>) v) {
                    obj.getDynamicObjectCollection(p.getName()).add(restore(p.getEntryType(), entryRow));
                }
            } else {
                obj.set(p.getName(), v);
            }
        }
        return obj;
    }

    /** The saved rows of an entity that pass all filters, each a map of its fields (a reference as its id). */
    public static synchronized List<Map<String, Object>> rows(String entity, QFilter[] filters) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : table(entity).values()) {
            boolean ok = true;
            for (int i = 0; filters != null && i < filters.length && ok; i++) {
                ok = filters[i] == null || filters[i].test(row);
            }
            if (ok) {
                found.add(row);
            }
        }
        return found;
    }

    /** The host's entry of data: saves a new bill of the entity with the given field, value pairs. */
    public static DynamicObject insert(String entity, Object... fieldValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        save(obj);
        return obj;
    }

    /** Forgets every saved object, as a fresh database. */
    public static synchronized void clear() {
        TABLES.clear();
    }
}
