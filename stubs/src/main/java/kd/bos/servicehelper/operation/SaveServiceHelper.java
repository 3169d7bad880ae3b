// Stand-in for the platform's save service: stores bills, giving new ones and new rows ids.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;

import standin.Store;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        Object[] pks = new Object[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            Store.save(dataEntities[i]);
            pks[i] = dataEntities[i].getPkValue();
        }
        return pks;
    }
}
