/*
 * Fills a mobile modal's entry from the rows passed in the "entry" parameter. On btnok it returns
 * the edited rows as a list of maps whose keys match those read by closedCallBack in
 * SealListMobFormPlugin.
 */
package yrpg.yrpg.yz.plugin.modle;

import com.huawei.shade.com.alibaba.fastjson.JSONArray;
import com.huawei.shade.com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.plugin.Plugin;

public class SupplementaryMobFormPlugin extends AbstractMobFormPlugin implements Plugin {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // btnok must be registered here for beforeClick to see it.
        this.addClickListeners(new String[]{"btnok"});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object entryParam = formShowParameter.getCustomParam("entry");
        // The parameter is round-tripped through JSON text. Each passed row therefore arrives as a
        // JSONObject, and its yrpg_ssdwk reference arrives as a nested object whose id is read
        // below.
        JSONArray entry = JSONObject.parseArray(JSONObject.toJSONString(entryParam));
        DynamicObjectCollection entity = this.getModel().getEntryEntity("yrpg_entryentity");
        // If parsing gives null, the entry is left empty.
        if (entry == null){
          return;
        }
        for (int i=0;i<entry.size();i++){
            // The row is added before the seal check, so row i stays item i. An item without
            // yrpg_ssdwk leaves its row blank and the remaining items are still filled.
            entity.addNew();
            JSONObject item = entry.getJSONObject(i);
            JSONObject ssdwk = (JSONObject)item.get("yrpg_ssdwk");
            if (ssdwk == null){
                continue;
            }
            String id = ssdwk.getString("id");
            // The seal is reloaded by id as a yrpg_dwlist object, so the field holds a loaded
            // record rather than the JSON copy.
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(id, "yrpg_dwlist");
            entity.get(i).set("yrpg_ssdwkbq",dynamicObject);
            // The source fields yrpg_qhzm and yrpg_yym are copied into their bq counterparts.
            entity.get(i).set("yrpg_qhzmbq",item.get("yrpg_qhzm"));
            entity.get(i).set("yrpg_yymbq",item.get("yrpg_yym"));
        }
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control)evt.getSource();
        String sourceKey = source.getKey();
        if ("btnok".equals(sourceKey)){
            DynamicObjectCollection entities = this.getModel().getDataEntity(true).getDynamicObjectCollection("yrpg_entryentity");
            // One map is built per entry row, including rows without a seal, which the parent then
            // skips.
            ArrayList<HashMap> listMap = new ArrayList<>();
            for (DynamicObject entity : entities) {
                HashMap<String, Object> returnData = new HashMap<>();
                DynamicObject yrpgSsdwkbq = entity.getDynamicObject("yrpg_ssdwkbq");
                String yycsbq = entity.getString("yrpg_yycsbq");
                String yrpg_qfzcsbq = entity.getString("yrpg_qfzcsbq");
                String qhzmbq = entity.getString("yrpg_qhzmbq");
                String yrpg_yymbq = entity.getString("yrpg_yymbq");

                // Every value is read as a string except the seal, which is passed as the
                // DynamicObject.
                returnData.put("yrpg_yymone",yrpg_yymbq);
                returnData.put("yrpg_ssdwk",yrpgSsdwkbq);
                returnData.put("yrpg_yycs",yycsbq);
                returnData.put("yrpg_qfzcs",yrpg_qfzcsbq);
                returnData.put("yrpg_qhzmbq",qhzmbq);

                listMap.add(returnData);
            }
            // The data is handed to the parent before closing, so its close callback receives the
            // list.
            this.getView().returnDataToParent(listMap);
            this.getView().close();
            return;
        }else {
            // Any other click source returns null, which the parent's callback treats as nothing
            // to merge and skips saving.
            this.getView().returnDataToParent(null);
            this.getView().close();
        }
    }
}
