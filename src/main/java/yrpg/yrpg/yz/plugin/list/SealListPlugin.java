/*
 * Syncs seal records from an external service into yrpg_dw when the yrpg_yzlist button on the list
 * toolbar is clicked. It fetches a token, requests all seals with it and, on status 0, saves one
 * yrpg_dw record per returned seal. A record is created only when none exists yet with that seal
 * id.
 */
package yrpg.yrpg.yz.plugin.list;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sdk.plugin.Plugin;

import yrpg.yrpg.yz.common.utils.HttpClientUtil;

public class SealListPlugin extends AbstractListPlugin implements Plugin {
    @Override
    public void registerListener(EventObject e) {
        // 添加监听
        super.registerListener(e);
        Toolbar tbmain = this.getControl("toolbarap");
        tbmain.addItemClickListener(this);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        if ("yrpg_yzlist".equals(itemKey)) {
            String token = HttpClientUtil.getToken("/token/getToken");
            JSONObject list = HttpClientUtil.getList("/seal/queryAllSealBase", token);
            // Any other status ends the click with no record written and no message shown.
            if ("0".equals(list.get("status").toString())) {
                // 请求成功
                JSONArray data = JSONArray.parseArray(list.getString("data"));
                for (int i = 0; i < data.size(); i++) {
                    JSONObject jsonObject = data.getJSONObject(i);
                    // A seal saved before is found by its seal id and updated, not added again.
                    DynamicObject dwList = BusinessDataServiceHelper.loadSingle("yrpg_dw", new QFilter[]{new QFilter("yrpg_yzid", "=", jsonObject.getString("id"))});
                    if (dwList == null) {
                        dwList = BusinessDataServiceHelper.newDynamicObject("yrpg_dw");
                    }
                    // Numbers follow the position in the response, starting at 1, so the third
                    // seal returned is saved as number 3. A seal that moves within the list
                    // therefore gets a new number.
                    dwList.set("number", i + 1);
                    dwList.set("yrpg_yzname", jsonObject.getString("sealName"));
                    dwList.set("yrpg_yzid", jsonObject.getString("id"));
                    // Every synced seal is saved as enabled with status C, whatever state it had
                    // before.
                    dwList.set("enable", "1");
                    dwList.set("status", "C");
                    // Each seal goes through its own save operation, one call per record.
                    OperationServiceHelper.executeOperate("save", "yrpg_dw", new DynamicObject[]{dwList}, OperateOption.create());
                }
            }
        }
    }
}
