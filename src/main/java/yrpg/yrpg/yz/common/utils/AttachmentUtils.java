/*
 * Gathers the attachments of a bill from the attachment panel "yrpg_attachmentpanelap" and can
 * return them as Base64 file contents; it also copies attachments between bills through the
 * temporary file cache. attPush drives the read path: getAttRelativePass lists the attachments and
 * their file ids, getAttRelativeRePath maps each file id to a storage path through
 * t_bas_filepathmapping on the "sys" route, and then each existing file is downloaded and encoded.
 * The upload helpers rewrite each item's "url" to a file service path and then hand the whole list
 * to AttachmentServiceHelper.upload. getRePath and the two methods that call it use the instance
 * field algoKey, so they need an object; the other methods are static.
 */
package yrpg.yrpg.yz.common.utils;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IPageCache;
import kd.bos.servicehelper.AttachmentDto;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.session.EncreptSessionUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class AttachmentUtils {
    private static Logger logger = Logger.getLogger(AttachmentUtils.class);

    /**
     * Key passed to DB.queryDataSet in getRePath; it is built from the runtime class name, so a
     * subclass gets its own key.
     */
    private String algoKey = this.getClass().getName() + ".query_resume";

    /**
     * Public and non-final; getRePath reads the path mapping table through this route.
     */
    public static DBRoute ROUTE_SYS = new DBRoute("sys");


    /**
     * Returns one JSON object per attachment with the keys url, uid, attPkId, attName, attSize,
     * attBillPk and fileId, or an empty list when the bill has none. Each fileId needs a second
     * service call by attachment primary key.
     */
    public static List<JSONObject> getAttRelativePass(DynamicObject object){

        List<JSONObject> attRePathList = new ArrayList<JSONObject>();

        //获取与单据相连的所有附件，该方法能获取到所有相关的附件，并返回一组 url 字典值为 url 的具体内容
        List<Map<String, Object>> attMaps = AttachmentServiceHelper.getAttachments(object.getDataEntityType().getName(), object.getPkValue(),
                "yrpg_attachmentpanelap");

        if(attMaps!=null && attMaps.size()>0){



            for (Map<String, Object> map : attMaps) {
                JSONObject jo = new JSONObject();

                Object attPkId = map.get("attPkId");

                String attName = (String)map.get("name");

                // The cast requires "size" to be a Long or null; a value of any other type throws
                // ClassCastException.
                Long attSize = (Long)map.get("size");

                String attBillPk = (String)map.get("billPkId");

                //根据附件主键获取单个附件信息
                AttachmentDto attInfo = AttachmentServiceHelper.getAttachmentInfoByAttPk(attPkId);

                //获取对应附件的文件路径
                String fileId = attInfo.getResourcePath();

                //返回从文件服务器下载文件的 url
                Object url = map.get("url");

                //文件Uid，次uid会和附件面板中的Item的Uid一致
                String uid = (String)map.get("uid");

                jo.put("url",url);
                jo.put("uid",uid);
                jo.put("attPkId",attPkId);
                jo.put("attName",attName);
                jo.put("attSize",attSize);
                jo.put("attBillPk",attBillPk);
                jo.put("fileId",fileId);

                attRePathList.add(jo);
            }
        }

        return attRePathList;
    }

    /**
     * Adds "rePath" to each entry in place. An entry whose fileId has no mapping row gets no
     * "rePath" key, so a later getString("rePath") on it returns null.
     */
    public void getAttRelativeRePath(List<JSONObject> attRePathList){

        for (JSONObject fileJo : attRePathList) {

            String fileId = fileJo.getString("fileId");

            String rePath = getRePath(fileId);

            if(StringUtils.isNotBlank(rePath)){
                fileJo.put("rePath",rePath);
            }

        }
    }

    /**
     * Only the first matching row is read, so if several rows share a file id, any one of their
     * paths may come back. The data set is closed on both the found and the not-found path.
     */
    public String getRePath(String fileId){
        StringBuffer sql = new StringBuffer();
        sql.append("select FPATH from t_bas_filepathmapping where FFILEID = ? ");
        DataSet dataSet = DB.queryDataSet(algoKey, ROUTE_SYS, sql.toString(), new Object[]{fileId});

        if(dataSet.hasNext()){
            Row row = dataSet.next();
            String rePath = row.getString("FPATH");
            dataSet.close();
            return  rePath;
        }

        dataSet.close();
        return null;
    }

    /**
     * Resolves each attachment's path, downloads the file and stores it as Base64 under
     * "base64Tofile". Entries that end up without content are then removed from the list, which is returned.
     */
    public List<JSONObject> attPush(DynamicObject object){

        // One file service instance serves every download in the loop.
        FileService fs = FileServiceFactory.getAttachmentFileService();

        List<JSONObject> tempList = AttachmentUtils.getAttRelativePass(object);
        // Must run after getAttRelativePass, because it reads the "fileId" key that method sets.
        getAttRelativeRePath(tempList);

        if(tempList !=null && tempList.size()>0){

            for (JSONObject reJo : tempList) {
                String rePath = reJo.getString("rePath");

                // Entries whose path does not exist are not downloaded and get no "base64Tofile",
                // so the cleanup loop below drops them.
                if(fs.exists(rePath)){
                    // The whole file is held in memory, and the Base64 text is about 4/3 of its
                    // size; for example, a 3 MB file gives a string of about 4 MB.
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();

                    fs.download(rePath,outStream,null);

                    byte[] file = outStream.toByteArray();

                    String  fileToBASE64 = Base64.getEncoder().encodeToString(file);

                    reJo.put("base64Tofile",fileToBASE64);
                }
            }

            // Entries are removed through the iterator, because removing from the list inside a
            // for-each loop would throw ConcurrentModificationException.
            Iterator<JSONObject> it = tempList.iterator();
            while (it.hasNext()){
                JSONObject reJo = it.next();
                String base64Tofile = reJo.getString("base64Tofile");

                // isBlank also drops zero-byte files, since an empty byte array encodes to an
                // empty string.
                if(StringUtils.isBlank(base64Tofile)){
                    it.remove();
                }
            }

        }

        return tempList;
    }

    /**
     * Reads the temporary attachment map cached under "TampAttCache" + pageId. The map is keyed by
     * attachment panel, and the attachments of all panels are returned in one list. An empty or
     * missing cache entry gives an empty list.
     */
    public static List<Map<String, Object>> getTempAttachments(IPageCache pageCache, String pageId) {
        List<Map<String, Object>> list = new ArrayList<>();

        String cacheJsonString = pageCache.get("TampAttCache" + pageId);
        Map<String,Object> allAttachmentsInfo = null;
        // The cached value is JSON; parsing is skipped when it is null or empty, so
        // allAttachmentsInfo stays null.
        if (!StringUtils.isEmpty(cacheJsonString)){
            allAttachmentsInfo = (Map<String, Object>) SerializationUtils.fromJsonString(cacheJsonString, Map.class);
        }

        if (allAttachmentsInfo != null && allAttachmentsInfo.size() > 0) {
            List<Map<String, Object>> attachments = new ArrayList<>();
            for (String attachmentPanelKey : allAttachmentsInfo.keySet()) {
                // Each panel's value is cast to a list of maps; a value that is not a List fails
                // the cast with ClassCastException.
                attachments.addAll((List<Map<String, Object>>) allAttachmentsInfo.get(attachmentPanelKey));
            }

            return attachments;
        }

        return list;
    }

    /**
     * For each item, finds the stored attachment by its "uid", copies its file into the temp file
     * cache for 7200 seconds and has the attachment service save that temp file under the target
     * bill. The item's "url" is then replaced by the returned path and "lastModified" is set to
     * now. The items are changed in place, and all of them are uploaded together under attachKey.
     */
    public static void uploadTargetAttachments(String targetBillNo, Object targetPkid, String attachKey, List<Map<String, Object>> attachments) {
        for (Map<String, Object> attachItem : attachments) {
            DynamicObject obj = AttachmentServiceHelper.getAttCreatorByUID((String) attachItem.get("uid"));
            AttachmentDto attachmentDto = AttachmentServiceHelper.getAttachmentInfoByAttPk(obj.getPkValue());
            String resourcePath = attachmentDto.getResourcePath();
            TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            FileService fs = FileServiceFactory.getAttachmentFileService();
            InputStream inputStream = fs.getInputStream(resourcePath);
            String tempUrl = cache.saveAsUrl((String) attachItem.get("name"), inputStream, 7200);
            // The temp URL is passed through encryptSession before the context path is added in
            // front of it, the same as in copyAttachment.
            tempUrl = EncreptSessionUtils.encryptSession(tempUrl);

            String address = RequestContext.get().getClientFullContextPath();
            if (!address.endsWith("/")) {
                address = address + "/";
            }

            String fullTempUrl = address + tempUrl;

            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(targetBillNo);
            String appId = dataEntityType.getAppId();
            String name = (String) attachItem.get("name");

            String path = AttachmentServiceHelper.saveTempToFileService(fullTempUrl, appId, targetBillNo, targetPkid, name);
            attachItem.put("url", path);
            attachItem.put("lastModified", System.currentTimeMillis());
            Object description = attachItem.get("description");
            attachItem.put("description", description);
        }
        // The upload runs once, after the loop. If an item fails inside the loop, the earlier
        // items keep their rewritten urls and nothing is uploaded.
        AttachmentServiceHelper.upload(targetBillNo, targetPkid, attachKey, attachments);
    }

    /**
     * Same as uploadTargetAttachments, except that each item's "url" must already be a temp URL
     * that saveTempToFileService accepts, so there is no cache copy step. An item with no "url"
     * throws NullPointerException on toString.
     */
    public static void uploadTargetTempAttachments(String targetBillNo, Object targetPkid, String attachKey, List<Map<String, Object>> attachments) {
        for (Map<String, Object> attachItem : attachments) {
            String tempUrl = attachItem.get("url").toString();
            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(targetBillNo);
            String appId = dataEntityType.getAppId();
            String name = (String) attachItem.get("name");

            String path = AttachmentServiceHelper.saveTempToFileService(tempUrl, appId, targetBillNo, targetPkid, name);
            attachItem.put("url", path);
            attachItem.put("lastModified", System.currentTimeMillis());
            Object description = attachItem.get("description");
            attachItem.put("description", description);
        }
        AttachmentServiceHelper.upload(targetBillNo, targetPkid, attachKey, attachments);
    }

    /**
     * Copies one temp-cache attachment. It reads the file through its "url", saves it again to the
     * temp cache for 7200 seconds under a renamed file, and returns a new map with lastModified,
     * name, size, status "success", type, a new uid and the new full url. The source map is not
     * changed.
     */
    public static Map<String, Object> copyAttachment(Map<String, Object> attachment) {
        TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        String tempUrl = String.valueOf(attachment.get("url"));
        String uid = String.valueOf(attachment.get("uid"));
        String fileName = String.valueOf(attachment.get("name"));
        InputStream inputStream = tempFileCache.getInputStream(tempUrl);

        Map<String, Object> newAttachment = new HashMap<>();
        long time = System.currentTimeMillis();
        newAttachment.put("lastModified", time);
        StringBuffer newNameBuffer = new StringBuffer(fileName);
        // The tag is inserted before the last dot. For example, "report.pdf" becomes
        // "report-新.pdf", and "a.b.txt" becomes "a.b-新.txt".
        newNameBuffer.insert(fileName.lastIndexOf("."), "-新");
        newAttachment.put("name", newNameBuffer.toString());
        try {
            // The size is the stream's available() count, taken before saveAsUrl reads the stream.
            // If available() throws IOException, the map gets no "size" key.
            newAttachment.put("size", inputStream.available());
        } catch (IOException e) {
        }
        newAttachment.put("status", "success");
        newAttachment.put("type", String.valueOf(attachment.get("type")));
        // The new uid is "rc-upload-", then the current milliseconds, then "-", then the text
        // after the old uid's last dash. For example, old "rc-upload-1700-3" at time 1800 gives
        // "rc-upload-1800-3".
        StringBuffer newUid = new StringBuffer("rc-upload-");
        newUid.append(time);
        newUid.append("-");
        String uidIndex = null;
        int index = uid.lastIndexOf("-");
        if (index > 0) {
            uidIndex = uid.substring(index + 1);
        }
        newUid.append(uidIndex);
        newAttachment.put("uid", newUid.toString());
        StringBuffer newUrl = new StringBuffer(RequestContext.get().getClientFullContextPath());
        if (!newUrl.toString().endsWith("/")) {
            newUrl.append("/");
        }
        // The temp file uses the same 7200-second lifetime as in uploadTargetAttachments.
        String tempNewUrl = tempFileCache.saveAsUrl(newNameBuffer.toString(), inputStream, 7200);
        tempNewUrl = EncreptSessionUtils.encryptSession(tempNewUrl);
        newUrl.append(tempNewUrl);
        newAttachment.put("url", newUrl.toString());
        return newAttachment;
    }
}
