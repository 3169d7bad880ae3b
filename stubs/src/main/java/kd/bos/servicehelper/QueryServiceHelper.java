// Stand-in for the platform's query service: rows holding the selected fields (a reference as its id).
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;

import standin.Meta;
import standin.Store;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectType entity = Meta.entity(entityName);
        DynamicObjectType rowType = new DynamicObjectType(entityName);
        for (String field : selectFields.split(",")) {
            // Each field is looked up as a top-level property by its whole name; the platform's
            // query also accepts dotted paths into references and entries.
            DynamicProperty p = entity.getProperty(field.trim());
            rowType.addProperty(new DynamicProperty(p.getName(), p.isRef() ? "long" : p.getType(), null));
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        List<Map<String, Object>> found = Store.rows(entityName, filters);
        for (Map<String, Object> saved : found) {
            DynamicObject row = rows.addNew();
            for (String field : rowType.getProperties().keySet()) {
                row.set(field, saved.get(field));
            }
        }
        return rows;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
