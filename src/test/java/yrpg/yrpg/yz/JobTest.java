package yrpg.yrpg.yz;

import java.io.IOException;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.multipart.MultipartFile;

import standin.Services;
import standin.Store;

import yrpg.yrpg.yz.common.utils.HttpClientUtil;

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

    /** The current user, a bos_user of number "U1" in a saved department. */
    protected static DynamicObject user() {
        DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_user");
        user.set("number", "U1");
        user.getDynamicObjectCollection("entryentity").addNew().set("dpt", save("bos_org", "name", "D"));
        SaveServiceHelper.save(new DynamicObject[]{user});
        RequestContext.get().setCurrUserId((Long) user.getPkValue());
        return user;
    }

    /** A new apply of the seal service with the files, named 0.pdf, 1.pdf and so on; its id. */
    protected static String apply(byte[]... files) {
        String token = HttpClientUtil.getToken("/token/getToken");
        MultipartFile[] parts = new MultipartFile[files.length];
        for (int i = 0; i < files.length; i++) {
            parts[i] = new MockMultipartFile("file", i + ".pdf", null, files[i]);
        }
        return HttpClientUtil.getApplyAuthorize("/workflow/apply", token, "{}", parts).getJSONObject("data").getString("applyId");
    }

    protected static DynamicObject reload(DynamicObject obj) {
        return BusinessDataServiceHelper.loadSingle(obj.getPkValue(), obj.getDataEntityType().getName());
    }
}
