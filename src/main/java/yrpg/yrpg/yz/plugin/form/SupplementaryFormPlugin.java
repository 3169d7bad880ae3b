/*
 * Backs the supplementary seal modal. It builds one grid row for each row passed in the entry
 * custom parameter. On btnok it returns the edited rows to the parent as a list of maps and closes
 * the form. SealListFormPlugin passes that parameter and reads the returned keys in its bq
 * callback.
 */
package yrpg.yrpg.yz.plugin.form;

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
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.plugin.Plugin;

public class SupplementaryFormPlugin extends AbstractFormPlugin implements Plugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only btnok is registered here; beforeClick treats any other source as a cancel and
        // returns null.
        this.addClickListeners(new String[]{"btnok"});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object entryParam = formShowParameter.getCustomParam("entry");
        // The JSON round trip turns the passed rows into plain JSON objects, so the unit is read
        // below as a nested object carrying an id.
        JSONArray entry = JSONObject.parseArray(JSONObject.toJSONString(entryParam));
        DynamicObjectCollection entity = this.getModel().getEntryEntity("yrpg_entryentity");
        if(entry == null){
            return;
        }
        // entity.get(i) refers to the row added in this pass only because the grid starts with no
        // rows; each unit is reloaded by its id as a yrpg_dwlist record.
        for (int i=0;i < entry.size();i++){
            entity.addNew();
            JSONObject o = entry.getJSONObject(i);
            JSONObject ssdwk = (JSONObject) o.get("yrpg_ssdwk");
            String id = ssdwk.getString("id");
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(id, "yrpg_dwlist");
            entity.get(i).set("yrpg_ssdwkbq",dynamicObject);
            entity.get(i).set("yrpg_qhzmbq",o.get("yrpg_qhzm"));
            entity.get(i).set("yrpg_yymbq",o.get("yrpg_yym"));

        }

    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control)evt.getSource();
        String sourceKey = source.getKey();
        if ("btnok".equals(sourceKey)){
            DynamicObjectCollection entities = this.getModel().getDataEntity(true).getDynamicObjectCollection("yrpg_entryentity");
            // The map keys are the ones SealListFormPlugin.closedCallBack reads: yrpg_qhzmbq keeps
            // its own name, while the other fields go under renamed keys.
            ArrayList<HashMap> listMap = new ArrayList<>();
            for (DynamicObject entity : entities) {
                HashMap<String, Object> returnData = new HashMap<>();
                DynamicObject yrpgSsdwkbq = entity.getDynamicObject("yrpg_ssdwkbq");
                String yycsbq = entity.getString("yrpg_yycsbq");
                String yrpg_qfzcsbq = entity.getString("yrpg_qfzcsbq");
                String qhzmbq = entity.getString("yrpg_qhzmbq");
                String yrpg_yymbq = entity.getString("yrpg_yymbq");
                returnData.put("yrpg_yymone",yrpg_yymbq);
                returnData.put("yrpg_ssdwk",yrpgSsdwkbq);
                returnData.put("yrpg_yycs",yycsbq);
                returnData.put("yrpg_qfzcs",yrpg_qfzcsbq);
                returnData.put("yrpg_qhzmbq",qhzmbq);
                listMap.add(returnData);
            }

            // The data is set before close so that the parent's callback receives it; an empty
            // grid returns an empty list, and the parent then saves without adding rows.
            this.getView().returnDataToParent(listMap);
            this.getView().close();
        }else {
            this.getView().returnDataToParent(null);
            this.getView().close();
        }
    }
}
