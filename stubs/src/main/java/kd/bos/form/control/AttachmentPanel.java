// Stand-in for the platform's attachment panel; upload is the client uploading a file into it.
package kd.bos.form.control;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.form.IFormView;

public class AttachmentPanel extends Control {
    private final List<Map<String, Object>> attachmentData = new ArrayList<>();

    public AttachmentPanel(String key, IFormView view) {
        super(key, view);
    }

    public List<Map<String, Object>> getAttachmentData() {
        return attachmentData;
    }

    /** Puts the file in the temp cache, in the panel's data and in the page cache under "TampAttCache" + page id. */
    public void upload(String name, byte[] content) {
        long time = System.currentTimeMillis();
        Map<String, Object> attachment = new HashMap<>();
        attachment.put("uid", "rc-upload-" + time + "-" + (attachmentData.size() + 1));
        attachment.put("name", name);
        attachment.put("size", (long) content.length);
        attachment.put("type", name.substring(name.lastIndexOf('.') + 1));
        attachment.put("status", "success");
        attachment.put("lastModified", time);
        attachment.put("url", CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(name, new ByteArrayInputStream(content), 7200));
        attachmentData.add(attachment);
        String cacheKey = "TampAttCache" + getView().getPageId();
        String cached = getView().getPageCache().get(cacheKey);
        JSONObject all = cached == null ? new JSONObject() : JSON.parseObject(cached);
        all.put(getKey(), attachmentData);
        getView().getPageCache().put(cacheKey, all.toJSONString());
    }
}
