/*
 * Tests AttachmentUtils against the platform's attachment services, working on the panel of a
 * yrpg_seal bill. The helpers build on each other. temp puts text into the temp file cache and
 * returns a full URL. attach moves such a file into the attachment file service and registers it
 * on the panel. Each test then calls one utility method and reads the result back as names, paths,
 * sizes and file contents. The JobTest base empties the store before every test, so each bill
 * starts with no attachments.
 */
package yrpg.yrpg.yz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.io.IoUtil;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;

import org.junit.jupiter.api.Test;

import yrpg.yrpg.yz.common.utils.AttachmentUtils;

/** Jobs 38, 39, 41, 42 and 43: a bill's attachments through AttachmentUtils. */
class AttachmentJobsTest extends JobTest {
    /**
     * This panel key is used both when attach registers files and when job42 and job43 read the
     * stored list back, so the two sides must agree.
     */
    private static final String PANEL = "yrpg_attachmentpanelap";
    /**
     * Both temp and job41 use this cache: temp writes into it, and job41 reads its copied file
     * back from it.
     */
    private final TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
    private final FileService fs = FileServiceFactory.getAttachmentFileService();

    /** A temp file's full URL. */
    private String temp(String name, String text) {
        InputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        // The context path goes in front of saveAsUrl's relative URL. The code that receives this
        // value, saveTempToFileService and copyAttachment, gets a full client URL.
        return RequestContext.get().getClientFullContextPath() + cache.saveAsUrl(name, in, 7200);
    }

    /**
     * This is the smallest attachment map the tests pass around. Callers add a size when
     * registering a file, or leave url null, as job43 does, when only the uid should locate the
     * file.
     */
    private static Map<String, Object> item(String uid, String name, String url) {
        Map<String, Object> item = new HashMap<>();
        item.put("uid", uid);
        item.put("name", name);
        item.put("url", url);
        return item;
    }

    /** A file that the platform stored on the bill's panel earlier: its path. */
    private String attach(DynamicObject bill, String uid, String name, String text) {
        // This first step copies the temp file into the file service under app yrpg, entity
        // yrpg_seal and the bill's primary key, and gets back its stored path. The registered item
        // then points at that path, not at the temp URL.
        String path = AttachmentServiceHelper.saveTempToFileService(temp(name, text), "yrpg", "yrpg_seal", bill.getPkValue(), name);
        Map<String, Object> item = item(uid, name, path);
        // The character count serves as the size. For the ASCII texts used here it equals the byte
        // count, so "BB" gives 2.
        item.put("size", text.length());
        AttachmentServiceHelper.upload("yrpg_seal", bill.getPkValue(), PANEL, Collections.singletonList(item));
        return path;
    }

    private static String text(InputStream in) {
        return IoUtil.read(in, StandardCharsets.UTF_8);
    }

    @Test
    void job38ListsAttachmentsWithTheirPaths() {
        // Job38 registers two files in order, a.pdf then b.pdf, and expects the list in that same
        // order.
        DynamicObject bill = save("yrpg_seal", "number", "S-1");
        String pathA = attach(bill, "rc-upload-1-1", "a.pdf", "A");
        String pathB = attach(bill, "rc-upload-1-2", "b.pdf", "BB");
        List<JSONObject> atts = AttachmentUtils.getAttRelativePass(bill);
        // Only the atts list is asserted afterwards. The rePath check therefore relies on this
        // call filling the same JSON entries in place.
        new AttachmentUtils().getAttRelativeRePath(atts);
        assertEquals(2, atts.size());
        assertEquals("a.pdf", atts.get(0).getString("attName"));
        assertEquals("b.pdf", atts.get(1).getString("attName"));
        assertEquals(pathA, atts.get(0).getString("fileId"));
        // rePath is the stored path minus its first character. For a stored path "/x/b.pdf" that
        // gives "x/b.pdf".
        assertEquals(pathB.substring(1), atts.get(1).getString("rePath"));
        // The size comes back as a Long. Two is the length of "BB".
        assertEquals(2L, atts.get(1).get("attSize"));
        assertEquals(String.valueOf(bill.getPkValue()), atts.get(1).getString("attBillPk"));
    }

    @Test
    void job39PushesExistingAttachmentsAsBase64() {
        DynamicObject bill = save("yrpg_seal", "number", "S-1");
        attach(bill, "rc-upload-1-1", "a.pdf", "file A");
        // The second file stays registered on the panel, but its stored content is deleted.
        // attPush therefore sees two entries, yet returns only the one whose file can still be
        // read.
        fs.delete(attach(bill, "rc-upload-1-2", "b.pdf", "file B"));
        List<JSONObject> pushed = new AttachmentUtils().attPush(bill);
        assertEquals(1, pushed.size());
        // The pushed content is the standard Base64 of the file's UTF-8 bytes.
        assertEquals(Base64.getEncoder().encodeToString("file A".getBytes(StandardCharsets.UTF_8)),
                pushed.get(0).getString("base64Tofile"));
    }

    @Test
    void job41CopiesATemporaryAttachment() {
        // Job41 copies an item that still points into the temp cache, not into the file service.
        String url = temp("a.pdf", "PDF");
        Map<String, Object> copy = AttachmentUtils.copyAttachment(item("rc-upload-111-3", "a.pdf", url));
        // "-新" is inserted before the extension, so "a.pdf" becomes "a-新.pdf".
        assertEquals("a-新.pdf", copy.get("name"));
        // The uid keeps its prefix and its last segment, but the middle number is replaced by the
        // copy's lastModified value: "rc-upload-111-3" becomes "rc-upload-<lastModified>-3".
        assertEquals("rc-upload-" + copy.get("lastModified") + "-3", copy.get("uid"));
        // The size 3 is the byte length of "PDF".
        assertEquals(3, copy.get("size"));
        String newUrl = (String) copy.get("url");
        // The copy is a new temp file with a different full URL under the same context path, and
        // its content is the same as the original's.
        assertTrue(newUrl.startsWith(RequestContext.get().getClientFullContextPath()) && !newUrl.equals(url));
        assertEquals("PDF", text(cache.getInputStream(newUrl)));
    }

    @Test
    void job42StoresTemporaryAttachmentsOnATargetBill() {
        DynamicObject bill = save("yrpg_seal", "number", "S-1");
        // The item's url is a temp URL. uploadTargetTempAttachments must move the file into the
        // file service before registering it.
        Map<String, Object> item = item("rc-upload-1-1", "a.pdf", temp("a.pdf", "A"));
        AttachmentUtils.uploadTargetTempAttachments("yrpg_seal", bill.getPkValue(), PANEL, Collections.singletonList(item));
        List<Map<String, Object>> stored = AttachmentServiceHelper.getAttachments("yrpg_seal", bill.getPkValue(), PANEL);
        assertEquals(1, stored.size());
        assertEquals("a.pdf", stored.get(0).get("name"));
        // The uid given on the temp item survives the store unchanged.
        assertEquals("rc-upload-1-1", stored.get(0).get("uid"));
        // The stored url is now a file-service path, so it is read through fs and not through the
        // cache.
        assertEquals("A", text(fs.getInputStream((String) stored.get(0).get("url"))));
    }

    @Test
    void job43CopiesStoredAttachmentsFoundByUid() {
        DynamicObject source = save("yrpg_seal", "number", "S-1");
        DynamicObject target = save("yrpg_seal", "number", "S-2");
        attach(source, "rc-upload-1-1", "a.pdf", "A");
        // The url is null, so uploadTargetAttachments can find the source file only through the
        // uid "rc-upload-1-1", which attach registered on the source bill.
        Map<String, Object> item = item("rc-upload-1-1", "a.pdf", null);
        AttachmentUtils.uploadTargetAttachments("yrpg_seal", target.getPkValue(), PANEL, Collections.singletonList(item));
        List<Map<String, Object>> copied = AttachmentServiceHelper.getAttachments("yrpg_seal", target.getPkValue(), PANEL);
        assertEquals(1, copied.size());
        assertEquals("a.pdf", copied.get(0).get("name"));
        String path = (String) copied.get(0).get("url");
        // The copy is stored under the target bill's key, in the form /yrpg/yrpg_seal/<target
        // pk>/..., not under the source bill's path.
        assertTrue(path.startsWith("/yrpg/yrpg_seal/" + target.getPkValue() + "/"));
        assertEquals("A", text(fs.getInputStream(path)));
    }
}
