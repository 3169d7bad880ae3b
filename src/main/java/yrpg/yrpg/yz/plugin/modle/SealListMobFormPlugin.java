/*
 * Drives a mobile seal-borrowing form. Its buttons fetch workflow attachments from a remote HTTP
 * service, open a modal for supplementary seal rows, or look up an address on a map, and a map
 * selection writes the address and coordinates back. Deleting an entry row and changing a fixed
 * set of fields both re-derive yrpg_fddbr from the rows' seals and then recompute which approver
 * fields are visible, using the same rules in both places. Start and end dates yield a duration in
 * whole hours. When the supplementary modal closes with data, its rows are merged into the
 * yrpg_entryentitybq entry and the bill is saved at once.
 */
package yrpg.yrpg.yz.plugin.modle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.MapControl;
import kd.bos.ext.form.control.events.MapSelectEvent;
import kd.bos.ext.form.control.events.MapSelectListener;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.ksql.util.StringUtil;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import yrpg.yrpg.yz.common.utils.HttpClientUtil;

public class SealListMobFormPlugin extends AbstractMobFormPlugin implements ClickListener, MapSelectListener {

    //附件下载地址
    private static final String DOWNLOADURL = System.getProperty("yrpg.qunjie.download.url");

    private static final String fileUrl = System.getProperty("yrpg.qunjie.address");
    /**
     * These are the button keys that click branches on; each string must also be listed in
     * registerListener.
     */
    public static final String KEY_DOWNLOAD = "yrpg_download";

    public static final String KEY_SELECT = "yrpg_selectbuton";
    public static final String KEY_BQBUTON = "yrpg_bqbuton";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only these three keys reach click, so a button added to the form must also be added to
        // this array.
        this.addClickListeners(new String[]{KEY_DOWNLOAD,KEY_SELECT,KEY_BQBUTON});
        // The map control key is also used in the KEY_SELECT branch, which invokes selectAddress
        // on this same control.
        MapControl mapControl = this.getControl("yrpg_mapcontrolap");
        mapControl.addSelectListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // With no yrpg_applyid the click does nothing. Otherwise a token is fetched first, because
        // both the attachment list and every file request need it.
        if (KEY_DOWNLOAD.equals(key)){
            String applyid = (String) this.getModel().getValue("yrpg_applyid");
            if (applyid == null || "".equals(applyid)){
                return;
            }else {
                String token = HttpClientUtil.getToken("/token/getToken");
                String yrpgApplyid = (String) this.getModel().getValue("yrpg_applyid");
                if (StringUtil.isEmpty(yrpgApplyid)){
                    this.getView().showTipNotification("请先授权，获取流程id");
                }
                // The workflow reply must carry a status. "0" means data holds an array of
                // attachments with id and name; any other status shows the reply's message.
                JSONObject flow = HttpClientUtil.getFlow("/file/getWorkFlowAttache", yrpgApplyid, token);
                ArrayList<String> fileAddress = new ArrayList<String>();
                if ("0".equals(flow.get("status").toString())){
                    JSONArray dataList = flow.getJSONArray("data");
                    for (int i=0;i<dataList.size();i++){
                        JSONObject item = dataList.getJSONObject(i);
                        String fileId = (String)item.get("id");
                        String fileName = (String)item.get("name");
                        // Each attachment is requested one by one with the same token. A reply
                        // that parses as JSON carries no file: status "0" skips that file without
                        // a link, and any other status shows the message and abandons all links
                        // gathered so far. A reply that is not JSON is taken as file content, and
                        // only then is a link line recorded.
                        String res = HttpClientUtil.downloadFj("/file/downloadZip", token ,fileId);
                        try {
                            JSONObject resJson = JSONObject.parseObject(res);
                            if ("0".equals(resJson.get("status").toString())){
                                continue;
                            }else {
                                this.getView().showTipNotification(resJson.getString("message"));
                                return;
                            }
                        }catch (JSONException exception){
                            // The line is the file name, a colon, then a URL built from
                            // DOWNLOADURL with the token and file id as query parameters, so the
                            // link itself carries the token.
                            fileAddress.add(fileName+": "+DOWNLOADURL+"/api/file/downloadZip?access_token="+token+"&fileId="+fileId);
                        }
                    }
                    // When no links were collected, no dialog opens, for example when every reply
                    // was JSON with status "0".
                    if (fileAddress.size()>0){
                        this.fileDown(fileAddress);
                    }
                }else {
                    this.getView().showTipNotification(flow.getString("message"));
                }
            }
        }else if (KEY_BQBUTON.equals(key)){
            //获取分录
            EntryGrid entryGrid = this.getControl("yrpg_entryentity");
            // An empty selection aborts the click with a business exception before anything is
            // built.
            int[] selectRows = entryGrid.getSelectRows();
            if (selectRows.length == 0){
                throw new KDBizException("请先选择分录行");
            }
            // The selected indexes point into the current entry collection. Rows are gathered in
            // selection order into a new collection that is passed as the modal's "entry"
            // parameter.
            DynamicObjectCollection entity = this.getModel().getEntryEntity("yrpg_entryentity");
            DynamicObjectCollection sumBox = new DynamicObjectCollection();
            if (selectRows!=null && selectRows.length>0){
                for (int i = 0;i< selectRows.length;i++){
                    DynamicObject row = entity.get(selectRows[i]);
                    sumBox.add(row);
                }
                if (sumBox.size()>0){
                    MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
                    formShowParameter.setFormId("yrpg_bqmodle");
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("entry",sumBox);
                    formShowParameter.setCustomParams(hashMap);
                    formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                    // closedCallBack matches the "bqmodle" action id in order to merge the modal's
                    // returned rows into the bill.
                    formShowParameter.setCloseCallBack(new CloseCallBack(this,"bqmodle"));
                    this.getView().showForm(formShowParameter);
                }
            }
        }else if (KEY_SELECT.equals(key)){
            // The address text is trimmed and, if not empty, handed to the map control's
            // client-side selectAddress method under the detailAddress key.
            String address = String.valueOf(this.getModel().getValue("yrpg_select_address")).trim();
            if (!StringUtil.isEmpty(address)){
                IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
                Map<String,Object> map = new HashMap<String,Object>();
                map.put("detailAddress",address);
                proxy.invokeControlMethod("yrpg_mapcontrolap","selectAddress",new Object[]{map});
            }
        }
    }

    /**
     * Opens yrpg_document_record modally with the link lines as "files". Its close callback id
     * "bq" matches no branch in closedCallBack, which then only refreshes the view.
     */
    private void fileDown(ArrayList files) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("yrpg_document_record");
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("files",files);
        formShowParameter.setCustomParams(hashMap);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCloseCallBack(new CloseCallBack(this,"bq"));
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void select(MapSelectEvent evt) {
        // Latitude and longitude are cast to BigDecimal, so the map point must hold them in that
        // type. The address and both coordinates go to three header fields.
        Map<String, Object> map = evt.getPoint();
        BigDecimal latitude = (BigDecimal)map.get("latitude");
        BigDecimal longitude = (BigDecimal)map.get("longitude");
        this.getModel().setValue("yrpg_wjaddress",map.get("address"));
        this.getModel().setValue("yrpg_lng",longitude);
        this.getModel().setValue("yrpg_lat",latitude);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // A new bill starts with all five approver fields hidden; afterDeleteRow and
        // propertyChanged show them again according to the rules there.
        this.getView().setVisible(false,"yrpg_department_leaders","yrpg_infrastructure","yrpg_financial","yrpg_legalsupervision","yrpg_legal_representative");
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        DynamicObjectCollection yrpgEntryentity = this.getModel().getEntryEntity("yrpg_entryentity");
        // With no rows left, yrpg_whetherzhang is cleared and visibility is not recomputed.
        if (yrpgEntryentity.size()==0){
            this.getModel().setValue("yrpg_whetherzhang",false);
            return;
        }
        // yrpg_fddbr becomes "0" as soon as any row's seal has yrpg_yztype "0" or "2", which stops
        // the loop. Until then, each other sealed row sets it to "1". If no row has a seal, the
        // field keeps its value. Example: seal types 1 then 2 set "1", then "0", and stop.
        for (DynamicObject item:yrpgEntryentity){
            DynamicObject ssdwk = item.getDynamicObject("yrpg_ssdwk");
            if (ssdwk == null || "".equals(ssdwk)){
                continue;
            }
            String yztype = ssdwk.getString("yrpg_yztype");
            if ("0".equals(yztype) || "2".equals(yztype)){
                this.getModel().getDataEntity().set("yrpg_fddbr","0");
                break;
            }else {
                this.getModel().getDataEntity().set("yrpg_fddbr","1");
            }
        }
        // All five approver fields are hidden first, so each pass shows only what the current
        // values allow.
        this.getView().setVisible(false,"yrpg_department_leaders","yrpg_infrastructure","yrpg_financial","yrpg_legalsupervision","yrpg_legal_representative");
        String yrpgFddbr = (String)this.getModel().getValue("yrpg_fddbr");//是否法定代表人是否审批
        String yrpgSfyzsp = (String)this.getModel().getValue("yrpg_sfyzsp");//是否需要印章审批
        String yrpgSstx = (String)this.getModel().getValue("yrpg_sstx");//所属投线
        String yrpgWjlbnx = (String)this.getModel().getValue("yrpg_wjlbnx");//外借类别（内线）
        String yrpgWjlbYxx = (String)this.getModel().getValue("yrpg_wjlbyxx");//外借类别（外线）
        String sfwj =  (String)this.getModel().getValue("yrpg_sfwj");
        // When yrpg_sfwj is "1", the five fields ending in pern are hidden too. The method then
        // returns with the approver fields still hidden and without calling updateView.
        if ("1".equals(sfwj)){
            this.getView().setVisible(false,"yrpg_leaderpern","yrpg_basepern","yrpg_financialpern","yrpg_lawpern","yrpg_lawreprepern");
            return;
        }
        // The legal-representative field shows whenever yrpg_fddbr is "0", regardless of the
        // seal-approval flag.
        if (StringUtil.equals(yrpgFddbr,"0")){
            this.getView().setVisible(true,"yrpg_legal_representative");
        }
        // With seal approval "1", the department-leader field shows, plus at most one more.
        // yrpg_sstx "0" with inner category "4" adds infrastructure, "3" adds financial, and "1"
        // adds legal supervision. Legal supervision also shows for yrpg_sstx "1" with outer
        // category "1". Example: sstx "0" and wjlbnx "3" show department leaders and financial.
        if ("1".equals(yrpgSfyzsp)){
            this.getView().setVisible(true,"yrpg_department_leaders");
            if ("0".equals(yrpgSstx) && "4".equals(yrpgWjlbnx)){
                this.getView().setVisible(true,"yrpg_infrastructure");
            }else if ("0".equals(yrpgSstx) && "3".equals(yrpgWjlbnx)){
                this.getView().setVisible(true,"yrpg_financial");
            }else if (("0".equals(yrpgSstx) && "1".equals(yrpgWjlbnx)) || ("1".equals(yrpgSstx) && "1".equals(yrpgWjlbYxx))){
                this.getView().setVisible(true,"yrpg_legalsupervision");
            }
        }
        this.getView().updateView();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        // This runs when either date changes, and computes only once both dates are set.
        if ("yrpg_ksrq".equals(name) || "yrpg_jsrq".equals(name)){
            Date ksrq = (Date)this.getModel().getValue("yrpg_ksrq");
            Date jsrq = (Date)this.getModel().getValue("yrpg_jsrq");
            if (ksrq != null && jsrq !=null){
                long ksrqTime = ksrq.getTime();
                long jsrqTime = jsrq.getTime();
                if (jsrqTime>ksrqTime){
                    // Milliseconds are divided by 3,600,000 using integer division, so partial
                    // hours are dropped: 08:00 to 17:30 stores 9.
                    long time = (jsrqTime - ksrqTime) / (1000 * 60 * 60);
                    this.getModel().setValue("yrpg_wjsc",time);
                }else {
                    // Equal or reversed dates clear the duration and show a tip; the dates
                    // themselves are kept.
                    this.getModel().setValue("yrpg_wjsc",null);
                    this.getView().showTipNotification("外借开始日期不能大于结束日期!");
                }
            }
        }
        // Changes to these fields, including yrpg_ssdwk inside the entry rows, rerun the same
        // fddbr and visibility rules as afterDeleteRow. Unlike there, an empty entry leaves
        // yrpg_fddbr and yrpg_whetherzhang untouched.
        Set<String> keySet = new HashSet<>();
        keySet.add("yrpg_sstx");//所属投线
        keySet.add("yrpg_wjlbnx");//外借类别（内线）
        keySet.add("yrpg_wjlbyxx");//外借类别（外线）
        keySet.add("yrpg_sfyzsp");//是否需要印章审批
        keySet.add("yrpg_fddbr");//是否法定代表人是否审批
        keySet.add("yrpg_ssdwk");
        keySet.add("yrpg_sfwj");
        if (keySet.contains(name)){
            DynamicObjectCollection yrpgEntryentity = this.getModel().getEntryEntity("yrpg_entryentity");
            for (DynamicObject item:yrpgEntryentity){
                DynamicObject ssdwk = item.getDynamicObject("yrpg_ssdwk");
                if (ssdwk == null || "".equals(ssdwk)){
                    continue;
                }
                String yztype = ssdwk.getString("yrpg_yztype");
                if ("0".equals(yztype) || "2".equals(yztype)){
                    this.getModel().getDataEntity().set("yrpg_fddbr","0");
                    break;
                }else {
                    this.getModel().getDataEntity().set("yrpg_fddbr","1");
                }
            }
            this.getView().setVisible(false,"yrpg_department_leaders","yrpg_infrastructure","yrpg_financial","yrpg_legalsupervision","yrpg_legal_representative");
            String yrpgFddbr = (String)this.getModel().getValue("yrpg_fddbr");//是否法定代表人是否审批
            String yrpgSfyzsp = (String)this.getModel().getValue("yrpg_sfyzsp");//是否需要印章审批
            String yrpgSstx = (String)this.getModel().getValue("yrpg_sstx");//所属投线
            String yrpgWjlbnx = (String)this.getModel().getValue("yrpg_wjlbnx");//外借类别（内线）
            String yrpgWjlbYxx = (String)this.getModel().getValue("yrpg_wjlbyxx");//外借类别（外线）
            String sfwj =  (String)this.getModel().getValue("yrpg_sfwj");
            if ("1".equals(sfwj)){
                this.getView().setVisible(false,"yrpg_leaderpern","yrpg_basepern","yrpg_financialpern","yrpg_lawpern","yrpg_lawreprepern");
                return;
            }
            if (StringUtil.equals(yrpgFddbr,"0")){
                this.getView().setVisible(true,"yrpg_legal_representative");
            }
            if ("1".equals(yrpgSfyzsp)){
                this.getView().setVisible(true,"yrpg_department_leaders");
                if ("0".equals(yrpgSstx) && "4".equals(yrpgWjlbnx)){
                    this.getView().setVisible(true,"yrpg_infrastructure");
                }else if ("0".equals(yrpgSstx) && "3".equals(yrpgWjlbnx)){
                    this.getView().setVisible(true,"yrpg_financial");
                }else if (("0".equals(yrpgSstx) && "1".equals(yrpgWjlbnx)) || ("1".equals(yrpgSstx) && "1".equals(yrpgWjlbYxx))){
                    this.getView().setVisible(true,"yrpg_legalsupervision");
                }
            }
            this.getView().updateView();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        // The entity is fetched with its entry rows, because both entries are read and changed
        // below.
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        if (StringUtils.equals("bqmodle",actionId)){
            List<Map<String,Object>> returnData = (List<Map<String, Object>>) closedCallBackEvent.getReturnData();
            // A null reply ends the method with no save and no view refresh.
            if (null == returnData){
                return;
            }
            // yrpg_isbq is reset to 0 before the returned rows are merged.
            dataEntity.set("yrpg_isbq",0);
            DynamicObjectCollection entryentity = dataEntity.getDynamicObjectCollection("yrpg_entryentity");
            DynamicObjectCollection entryentitybq = dataEntity.getDynamicObjectCollection("yrpg_entryentitybq");
            // For each returned row that has a seal, earlier rows with the same seal id in both
            // entries are flagged "1", and then a new supplementary row is appended with its flag
            // at 0. This leaves only the newest supplementary row per seal unflagged. Returned
            // rows without a seal are dropped.
            for (Map returnDatum : returnData) {
                DynamicObject ssdwk = (DynamicObject)returnDatum.get("yrpg_ssdwk");
                if (ssdwk==null){
                    continue;
                }
                for (DynamicObject dynamicObject : entryentity) {
                    // Rows without yrpg_ssdwk have no seal to mark and are skipped.
                    if (dynamicObject.getDynamicObject("yrpg_ssdwk") == null){
                        continue;
                    }
                    long originId = dynamicObject.getDynamicObject("yrpg_ssdwk").getLong("id");
                    long newId = ssdwk.getLong("id");
                    if (originId == newId){
                        dynamicObject.set("yrpg_sfzf","1");
                    }
                }
                for (DynamicObject dynamicObject : entryentitybq) {
                    long originId = dynamicObject.getDynamicObject("yrpg_ssdwone").getLong("id");
                    long newId = ssdwk.getLong("id");
                    if (originId == newId){
                        dynamicObject.set("yrpg_sfzfone","1");
                    }
                }
                DynamicObject newEntry = entryentitybq.addNew();
                // The returned keys differ from the target fields: yrpg_qhzmbq fills yrpg_qhzmone
                // and yrpg_ssdwk fills yrpg_ssdwone.
                newEntry.set("yrpg_yymone",returnDatum.get("yrpg_yymone"));
                newEntry.set("yrpg_qhzmone",returnDatum.get("yrpg_qhzmbq"));
                newEntry.set("yrpg_ssdwone",returnDatum.get("yrpg_ssdwk"));
                newEntry.set("yrpg_yycsone",returnDatum.get("yrpg_yycs"));
                // A blank yrpg_qfzcs is stored as 0; any other value is set as returned.
                newEntry.set("yrpg_qfzcsone",StringUtils.isBlank(returnDatum.get("yrpg_qfzcs"))?0:returnDatum.get("yrpg_qfzcs"));
                newEntry.set("yrpg_sfzfone",0);

            }
            // The bill is saved straight away through the save service, so the merge persists
            // without the user saving it.
            SaveServiceHelper.save(new DynamicObject[]{dataEntity});
        }
        // This is reached after a save, or for any other action id such as "bq" from the file
        // dialog.
        this.getView().updateView();
    }
}
