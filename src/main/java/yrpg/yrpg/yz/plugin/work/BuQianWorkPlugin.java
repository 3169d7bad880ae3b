/*
 * When the workflow reaches this node, the bill found by the business key gets a
 * supplementary-signing request sent to the external seal service. Entry rows in
 * yrpg_entryentitybq not flagged yrpg_sfzfone = "1" are merged into one request item per seal id.
 * A token is fetched, the items are posted, and each returned safeCode is written in memory onto
 * every row in both entry collections whose seal resolves to that sealId. A WeChat Work message is
 * then sent, and only after apiExecute returns does notify set yrpg_isbq and save, which also
 * persists the written codes.
 */
package yrpg.yrpg.yz.plugin.work;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.isc.util.misc.StringUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

import yrpg.yrpg.yz.common.utils.HttpClientUtil;
import yrpg.yrpg.yz.common.utils.QyWechatUtil;

public class BuQianWorkPlugin implements IWorkflowPlugin {

    private static final String SEAL = "yrpg_seal";

    private static final String TOKENURL = "/token/getToken";

    private static final String BQURL = "/item/newaddUseSealStatus";


    public void notify(AgentExecution execution) {
        //业务表单id
        String businessKey = execution.getBusinessKey();
        //印章借用主档
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(businessKey, SEAL);
        try {
            // The four reflective checked exceptions are rethrown unchecked; any exception here,
            // including the KDBizException for a missing data array, skips the flag and the save
            // below.
            apiExecute(dynamicObject);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Reached only after the remote call succeeded, so the flag and the safeCodes set inside
        // apiExecute are saved together in this one save.
        dynamicObject.set("yrpg_isbq",1);
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
    }

    /**
     * 补签申请
     */
    private static void apiExecute(DynamicObject bill) throws InvocationTargetException, IllegalAccessException, InstantiationException, NoSuchMethodException {
        // 1、获取token
        String token = null;
        // Replaced by the result of useYzListFilter before it is used.
        List<Map> listMap = new ArrayList<>();//过滤后的数据
        DynamicObjectCollection entryentitybqs = bill.getDynamicObjectCollection("yrpg_entryentitybq");
        DynamicObjectCollection waitFilterList = new DynamicObjectCollection();
        for(DynamicObject yrpgEntryentitybq : entryentitybqs){
            String sfzfone = yrpgEntryentitybq.getString("yrpg_sfzfone");
            // Rows flagged "1" are left out of the request; the write-back loop repeats this check
            // so they never receive a code.
            if(StringUtil.equals(sfzfone,"1")) {
                continue;
            }
            waitFilterList.add(yrpgEntryentitybq);
        }
        listMap = useYzListFilter(waitFilterList, bill);
        token = HttpClientUtil.getToken(TOKENURL);

        // 2、调用补签接口
        JSONObject jsonObject = HttpClientUtil.newAddUseSeal(BQURL, token, listMap);
        JSONArray datas = jsonObject.getJSONArray("data");
        // A response without a data array counts as failure: its message becomes the business
        // error, and nothing is written back or saved.
        if (datas == null){
            throw new KDBizException(jsonObject.getString("message"));
        }
        for(int i = 0; i < datas.size(); i++){
            String sealId = datas.getJSONObject(i).getString("sealId");
            String safeCode = datas.getJSONObject(i).getString("safeCode");

            // For each returned item every row is scanned, with one yrpg_dwlist query per row, so
            // queries grow as returned items times rows.
            for(DynamicObject dynamicObject:entryentitybqs){
                String sfzfone = dynamicObject.getString("yrpg_sfzfone");
                if(StringUtil.equals(sfzfone,"1")){
                    continue;
                }
                DynamicObject yrpgSsdwone = dynamicObject.getDynamicObject("yrpg_ssdwone");
                DynamicObject dwlist = QueryServiceHelper.queryOne("yrpg_dwlist", "yrpg_yzid", new QFilter[]{new QFilter("id", "=", yrpgSsdwone.getPkValue())});
                String yrpg_yzid = dwlist.getString("yrpg_yzid");
                // Matching is by seal id, so several rows on the same seal all receive the same
                // safeCode.
                if(!StringUtil.equals(yrpg_yzid,sealId)){
                    continue;
                }
                dynamicObject.set("yrpg_yymone",safeCode);
            }
            // Rows of yrpg_entryentity are not filtered by yrpg_sfzfone; each whose yrpg_ssdwk
            // resolves to the returned seal gets the code in yrpg_buqyonyinma.
            DynamicObjectCollection entryentity = bill.getDynamicObjectCollection("yrpg_entryentity");
            for(DynamicObject dynamicObject:entryentity){
                DynamicObject yrpg_ssdwk = dynamicObject.getDynamicObject("yrpg_ssdwk");
                DynamicObject dwlist = QueryServiceHelper.queryOne("yrpg_dwlist", "yrpg_yzid", new QFilter[]{new QFilter("id", "=", yrpg_ssdwk.getPkValue())});
                String yrpg_yzid = dwlist.getString("yrpg_yzid");
                if(!StringUtil.equals(yrpg_yzid,sealId)){
                    continue;
                }
                dynamicObject.set("yrpg_buqyonyinma",safeCode);
            }
        }
        // 补签申请消息提醒
        StringBuffer message = new StringBuffer();
        // The message lists every row of yrpg_entryentitybq, including rows skipped above, whose
        // yrpg_yymone then shows whatever value it already held.
        message.append("单据编码："+bill.getString("number")+":");
        for(DynamicObject entryentitybq:entryentitybqs){
            DynamicObject yrpg_ssdwk = entryentitybq.getDynamicObject("yrpg_ssdwone");
            DynamicObject dwlist = QueryServiceHelper.queryOne("yrpg_dwlist", "yrpg_yzid,yrpg_companycopy,yrpg_yzname", new QFilter[]{new QFilter("id", "=", yrpg_ssdwk.getPkValue())});
            String yrpgCompany = dwlist.getString("yrpg_companycopy");
            String yzname = dwlist.getString("yrpg_yzname");
            message.append("\n印章名称:"+yzname + ",\n");
            message.append("印章所属公司:"+yrpgCompany + ",\n");
            String qhzm = entryentitybq.getString("yrpg_qhzmone");
            message.append("取还章码:"+qhzm + ",\n");
            String yym = entryentitybq.getString("yrpg_yymone");
            message.append("用印码(补签申请):"+yym + "\n\n");
        }
        // Sent before notify saves the bill, so the message goes out even if that later save
        // fails.
        QyWechatUtil.sendMessage(message.toString(), "65");
    }

    /**
     * 按印章汇总用印次数和跨页张数，每个印章生成一条请求数据
     */
    private static List<Map> useYzListFilter(DynamicObjectCollection useYzList, DynamicObject bill) throws InvocationTargetException, IllegalAccessException, InstantiationException, NoSuchMethodException {
        // Builds one request map per distinct seal id from the rows passed in.
        List<Map> listMap = new ArrayList<>();//过滤后的数据
        Map<String, BigDecimal> applycountMap = new HashMap<>();//印章id -> 用印次数
        Map<String, BigDecimal> crossPagecountMap = new HashMap<>();//印章id -> 跨页张数
        Map<String, DynamicObject> objectMap = new HashMap<>();//印章id -> 分录行

        // Totals are keyed by the seal's yrpg_yzid: two rows for seal A with yrpg_yycsone 2 and 3
        // and yrpg_qfzcsone 1 and 0 give applyCount 5 and a cross-page count of 1.
        for(DynamicObject useYz:useYzList){
            DynamicObject yzBaseData = useYz.getDynamicObject("yrpg_ssdwone");
            String pkId = yzBaseData.getPkValue().toString();
            DynamicObject yzInfo = BusinessDataServiceHelper.loadSingle(pkId, "yrpg_dwlist");
            String yzId = yzInfo.getString("yrpg_yzid");
            //使用次数
            BigDecimal applyCount = applycountMap.get(yzId);
            //跨页张数
            BigDecimal crossPageCount = crossPagecountMap.get(yzId);
            if(applyCount == null){
                applycountMap.put(yzId,useYz.getBigDecimal("yrpg_yycsone"));
            }else{
                applyCount = applyCount.add(useYz.getBigDecimal("yrpg_yycsone"));
                applycountMap.put(yzId,applyCount);
            }
            if(crossPageCount == null){
                crossPagecountMap.put(yzId,useYz.getBigDecimal("yrpg_qfzcsone"));
            }else{
                crossPageCount = crossPageCount.add(useYz.getBigDecimal("yrpg_qfzcsone"));
                crossPagecountMap.put(yzId,crossPageCount);
            }
            // Only the last row per seal is kept; it is used just to reach the seal again when
            // building the map.
            objectMap.put(yzId,useYz);
        }
        //获取所有key值
        Set<String> keys = objectMap.keySet();
        // HashMap key order is unspecified, so request items need not follow row order.
        for(String yzId:keys){
            DynamicObject object = objectMap.get(yzId);
            HashMap<String, Object> map = new HashMap<>();
            // intValue drops any fractional part of the totals, for example 2.5 becomes 2.
            int yycsone = applycountMap.get(yzId).intValue();
            int qfzcsone = crossPagecountMap.get(yzId).intValue();
            DynamicObject ssdwk = object.getDynamicObject("yrpg_ssdwone");
            DynamicObject dwlist = QueryServiceHelper.queryOne("yrpg_dwlist", "yrpg_yzid,yrpg_companycopy,yrpg_yzname", new QFilter[]{new QFilter("id", "=", ssdwk.getPkValue())});
            String yzid = dwlist.getString("yrpg_yzid");
            // Every item carries the same bill-level yrpg_applyid, so the service ties all seals
            // to one apply.
            String applyid = bill.getString("yrpg_applyid");
            map.put("applyId",applyid);
            map.put("sealId",yzid);
            map.put("applyCount",yycsone);
            map.put("applyCrossPageSealCount",qfzcsone);
            listMap.add(map);
        }
        return listMap;
    }
}
