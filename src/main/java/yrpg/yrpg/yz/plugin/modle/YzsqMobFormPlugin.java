/*
 * Blocks submission of a mobile seal application when its attachments together reach a size limit.
 * Before button "yrpg_submit111" acts, the sizes listed by attachment panel
 * "yrpg_attachmentpanelap" are summed, and a KDBizException stops the click.
 */
package yrpg.yrpg.yz.plugin.modle;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;

public class YzsqMobFormPlugin extends AbstractMobFormPlugin {

    /**
     * Read once at class load from system property "yrpg.qunjie.maxFileSize"; if the property is
     * absent or not a number, parsing throws and the class cannot load.
     */
    private static final long MAX_UPLOAD_FILE_SIZE = Long.parseLong(System.getProperty("yrpg.qunjie.maxFileSize"));
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Button button = this.getView().getControl("yrpg_submit111");
        button.addClickListener(this);
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Button button = (Button) evt.getSource();
        String name=button.getKey();
        // 提交前校验附件总大小
        if ("yrpg_submit111".equals(name)) {
            long currentSize = 0;
            AttachmentPanel att=this.getControl("yrpg_attachmentpanelap");
            List<Map<String,Object>> params=att.getAttachmentData();
            for (Map<String,Object> param : params){
                long size=Long.parseLong(param.get("size").toString());
                currentSize+=size;
            }
            // A total equal to the limit is rejected too: with a limit of 500, sizes 300 and 200
            // sum to 500 and fail.
            if(currentSize>=MAX_UPLOAD_FILE_SIZE){
                throw new KDBizException("用印资料文件总大小超过500MB!");

            }
        }
    }
}
