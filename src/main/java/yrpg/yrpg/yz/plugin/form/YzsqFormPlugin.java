/*
 * Blocks submission when the attachments are too large. Before the bar_submit toolbar item runs,
 * it sums the size entry of every file in the yrpg_attachmentpanelap panel. Once the total reaches
 * the limit it throws a business exception, which stops the submit.
 */
package yrpg.yrpg.yz.plugin.form;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sdk.plugin.Plugin;

public class YzsqFormPlugin extends AbstractFormPlugin implements Plugin {
    /**
     * The limit is read once at class load from the system property yrpg.qunjie.maxFileSize.
     * Long.parseLong throws if the property is absent or not numeric, so the class cannot load
     * without it.
     */
    private static final long MAX_UPLOAD_FILE_SIZE = Long.parseLong(System.getProperty("yrpg.qunjie.maxFileSize"));
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Toolbar tbmain = getView().getControl("tbmain");
        tbmain.addItemClickListener(this);
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String name = evt.getItemKey();
        // 提交判断用印资料文件总大小是否超过最大
        if ("bar_submit".equals(name)) {
            long currentSize = 0;
            // 获取用印资料附件总大小
            AttachmentPanel att = this.getControl("yrpg_attachmentpanelap");
            List<Map<String, Object>> params = att.getAttachmentData();
            for (Map<String, Object> param : params) {
                long size = Long.parseLong(param.get("size").toString());
                currentSize = currentSize + size;
            }
            // The comparison is >=, so a total exactly equal to the limit is rejected as well.
            if (currentSize >= MAX_UPLOAD_FILE_SIZE) {
                throw new KDBizException("用印资料文件总大小超过500MB!");
            }
        }
    }
}
