package yrpg.yrpg.yz;

import java.io.IOException;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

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
        return Store.insert(entity, fieldValues);
    }

    protected static DynamicObject reload(DynamicObject obj) {
        return BusinessDataServiceHelper.loadSingle(obj.getPkValue(), obj.getDataEntityType().getName());
    }
}
