// Stand-in for the platform's attachment service: files in the attachment file service, records as saved "bos_attachment" objects.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import standin.Store;

public class AttachmentServiceHelper {
    private static final String ENTITY = "bos_attachment";
    private static final String[] FIELDS = {"uid", "name", "size", "url", "type", "lastModified", "description"};

    /** Stores the temp file under a new path, maps that path in t_bas_filepathmapping of "sys" and returns it. */
    public static String saveTempToFileService(String tempUrl, String appId, String formId, Object pkId, String name) {
        String path = "/" + appId + "/" + formId + "/" + pkId + "/" + UUID.randomUUID() + "/" + name;
        FileServiceFactory.getAttachmentFileService().upload(path,
                CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(tempUrl));
        DB.update(new DBRoute("sys"), "insert into t_bas_filepathmapping (FFILEID, FPATH) values (?, ?)",
                new Object[]{path, path.substring(1)});
        return path;
    }

    /** Saves one attachment record per map on the bill's panel; "url" is the stored path. */
    public static void upload(String formId, Object pkId, String attachKey, List<Map<String, Object>> attachments) {
        List<DynamicObject> records = new ArrayList<>();
        for (Map<String, Object> attachment : attachments) {
            DynamicObject att = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            att.set("formId", formId);
            att.set("billPkId", String.valueOf(pkId));
            att.set("attachKey", attachKey);
            for (String field : FIELDS) {
                att.set(field, attachment.get(field));
            }
            records.add(att);
        }
        SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
    }

    /** The bill's attachments on the panel: attPkId, billPkId and the stored fields. */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
        QFilter filter = new QFilter("formId", "=", formId).and("billPkId", "=", String.valueOf(pkId))
                .and("attachKey", "=", attachKey);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : Store.rows(ENTITY, new QFilter[]{filter})) {
            Map<String, Object> attachment = new HashMap<>(row);
            attachment.put("attPkId", attachment.remove("id"));
            found.add(attachment);
        }
        return found;
    }

    public static AttachmentDto getAttachmentInfoByAttPk(Object attPk) {
        return new AttachmentDto(BusinessDataServiceHelper.loadSingle(attPk, ENTITY).getString("url"));
    }

    /** The attachment record with this uid, or null. */
    public static DynamicObject getAttCreatorByUID(String uid) {
        return BusinessDataServiceHelper.loadSingle(ENTITY, new QFilter[]{new QFilter("uid", "=", uid)});
    }
}
