package yrpg.yrpg.yz;

import java.io.IOException;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import standin.Services;
import standin.Store;

/** Base of the job tests: the service replacements and settings for the JVM, a fresh database per test. */
public abstract class JobTest {

    @BeforeAll
    static void startServices() throws IOException {
        Services.start();
    }

    @BeforeEach
    void freshDatabase() {
        Store.clear();
    }

    /** Saves a new bill of the entity with the given field, value pairs. */
    protected static DynamicObject save(String entity, Object... fieldValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    protected static DynamicObject reload(DynamicObject obj) {
        return BusinessDataServiceHelper.loadSingle(obj.getPkValue(), obj.getDataEntityType().getName());
    }
}
