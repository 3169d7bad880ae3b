/*
 * Covers the mobile submit form's attachments: the total-size check run when submitting, and the
 * temporary attachments that AttachmentUtils reads back from the form's page cache under a key
 * derived from the page id.
 */
package yrpg.yrpg.yz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;

import org.junit.jupiter.api.Test;

import yrpg.yrpg.yz.common.utils.AttachmentUtils;

/** Jobs 26 and 40: the attachments of the mobile submit form. */
class MobileSubmitJobsTest extends JobTest {

    @Test
    void job26SubmitIsRefusedFromTheSizeLimit() {
        user();
        IFormView view = IFormView.open("yrpg_seal_mobsubmit_mob");
        AttachmentPanel panel = view.getControl("yrpg_attachmentpanelap");
        Control submit = view.getControl("yrpg_submit111");
        // 999 bytes in total passes submit.
        panel.upload("a.pdf", new byte[999]);
        submit.click();
        panel.upload("b.pdf", new byte[1]);
        // One more byte, 1000 in total, makes submit throw with the size message.
        assertEquals("用印资料文件总大小超过500MB!", assertThrows(KDBizException.class, submit::click).getMessage());
    }

    @Test
    void job40TempAttachmentsComeFromThePageCache() {
        user();
        IFormView view = IFormView.open("yrpg_seal_mobsubmit_mob");
        // Before any upload, the page cache has no temp attachments, and the result is an empty
        // list.
        assertTrue(AttachmentUtils.getTempAttachments(view.getPageCache(), view.getPageId()).isEmpty());
        view.<AttachmentPanel>getControl("yrpg_attachmentpanelap").upload("a.pdf", "PDF".getBytes());
        List<Map<String, Object>> temp = AttachmentUtils.getTempAttachments(view.getPageCache(), view.getPageId());
        assertEquals(1, temp.size());
        assertEquals("a.pdf", temp.get(0).get("name"));
        // The size arrives as some Number, so it is compared through intValue. 3 is the byte
        // length of "PDF".
        assertEquals(3, ((Number) temp.get(0).get("size")).intValue());
        // The cache entry is a JSON object that maps panel keys to arrays of items. Writing two
        // panels with one item each gives 2 results, so items from every panel are collected.
        view.getPageCache().put("TampAttCache" + view.getPageId(), "{\"p1\":[{\"name\":\"a\"}],\"p2\":[{\"name\":\"b\"}]}");
        assertEquals(2, AttachmentUtils.getTempAttachments(view.getPageCache(), view.getPageId()).size());
    }
}
