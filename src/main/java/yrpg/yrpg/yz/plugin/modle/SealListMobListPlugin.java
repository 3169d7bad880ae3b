/*
 * Adds a toolbar action to a mobile list that pulls every seal from a remote service and upserts
 * one yrpg_dw record per seal, matched on yrpg_yzid.
 */
package yrpg.yrpg.yz.plugin.modle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sdk.plugin.Plugin;

import yrpg.yrpg.yz.common.utils.HttpClientUtil;

public class SealListMobListPlugin extends AbstractMobListPlugin implements Plugin {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only clicks on the toolbarap toolbar reach itemClick.
        Toolbar tbmain = this.getControl("toolbarap");
        tbmain.addItemClickListener(this);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // One yrpg_dw is saved per returned item. A record with the item's seal id is updated, so
        // a second run adds no second set.
        if ("yrpg_yzlist".equals(itemKey)){
            String token = HttpClientUtil.getToken("/token/getToken");
            JSONObject list = HttpClientUtil.getList("/seal/queryAllSealBase", token);
            // A status other than "0" ends the action silently; otherwise the data field is parsed
            // from its string form as an array.
            if ("0".equals(list.get("status").toString())){
                JSONArray data = JSONArray.parseArray(list.getString("data"));
                for (int i=0;i<data.size();i++){
                    JSONObject jsonObject = data.getJSONObject(i);
                    DynamicObject dwList = BusinessDataServiceHelper.loadSingle("yrpg_dw",new QFilter[]{new QFilter("yrpg_yzid","=",jsonObject.getString("id"))});
                    if (dwList == null){
                        dwList = BusinessDataServiceHelper.newDynamicObject("yrpg_dw");
                    }
                    // number is the item's 1-based position in this reply, so an existing record
                    // is renumbered if the remote order changes.
                    dwList.set("number",i+1);
                    dwList.set("yrpg_yzname",jsonObject.getString("sealName"));
                    dwList.set("yrpg_yzid",jsonObject.getString("id"));
                    dwList.set("enable","1");
                    // Each record is saved enabled with status C through the save operation, with
                    // one call per seal.
                    dwList.set("status","C");
                    OperationServiceHelper.executeOperate("save","yrpg_dw",new DynamicObject[]{dwList}, OperateOption.create());
                }
            }
        }
    }
}
