/*
 * Lists file addresses on a mobile form and opens one when its link is clicked. On new data, the
 * custom parameter files is serialised and re-parsed into a JSON array, and each element becomes a
 * row whose yrpg_fileaddress is that element. A hyperlink click on a row drops everything up to
 * the first colon in that row's address and opens the rest as a URL.
 */
package yrpg.yrpg.yz.plugin.modle;

import com.huawei.shade.com.alibaba.fastjson.JSONArray;
import com.huawei.shade.com.alibaba.fastjson.JSONObject;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.sdk.plugin.Plugin;

public class DocumentRecordMobFormPlugin extends AbstractMobFormPlugin implements Plugin, HyperLinkClickListener {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid entryGrid = this.getControl("yrpg_entryentity");
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        JSONArray filesAddress = JSONObject.parseArray(JSONObject.toJSONString(formShowParameter.getCustomParam("files")));
        // A missing files parameter or an empty array leaves the entry grid with no rows.
        if (filesAddress == null || filesAddress.size() == 0) {
            return;
        }
        DynamicObjectCollection entities = this.getModel().getEntryEntity("yrpg_entryentity");
        for (Object address : filesAddress) {
            DynamicObject entry = entities.addNew();
            entry.set("yrpg_fileaddress", address);
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {

        int rowIndex = hyperLinkClickEvent.getRowIndex();
        DynamicObjectCollection yrpgEntryentity = this.getModel().getEntryEntity("yrpg_entryentity");
        String fileaddress = yrpgEntryentity.get(rowIndex).getString("yrpg_fileaddress");
        // 获取链接地址的:的位置
        int i = fileaddress.indexOf(":");
        // 截取:后面的字符串
        String substring = fileaddress.substring(i + 1);
        this.getView().openUrl(substring);
    }
}
