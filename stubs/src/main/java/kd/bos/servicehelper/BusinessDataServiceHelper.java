// Stand-in for the platform's service that creates and loads bills.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

import standin.Meta;
import standin.Store;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(Meta.entity(entityName));
    }

    /** The saved bill with this pk (a Long or its string), or null. */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        return Store.load(entityName, pk);
    }

    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        DynamicObject[] found = load(entityName, null, filters);
        return found.length == 0 ? null : found[0];
    }

    /** Loads every matching bill whole; the selected fields are not narrowed. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (Map<String, Object> row : Store.rows(entityName, filters)) {
            found.add(Store.load(entityName, row.get("id")));
        }
        return found.toArray(new DynamicObject[0]);
    }
}
