/*
 * Drives a seal-usage list form. It hides or shows five approver fields based on a few choice
 * fields and the units in the entry grid, fills a borrowing length in hours from two dates, and
 * downloads a flow's attachments from the signature service. It also adds supplementary seal rows
 * in two steps: itemClick opens the yrpg_bq modal with the selected rows, and closedCallBack takes
 * the rows the modal returns, flags earlier rows for the same unit and saves the record.
 * afterDeleteRow and propertyChanged each hold a copy of the visibility rules, and both read
 * yrpg_fddbr after recomputing it from the grid.
 */
package yrpg.yrpg.yz.plugin.form;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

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
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.ksql.util.StringUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.plugin.Plugin;

import yrpg.yrpg.yz.common.utils.HttpClientUtil;

public class SealListFormPlugin extends AbstractFormPlugin implements Plugin {

    private static final String fileUrl = System.getProperty("yrpg.qunjie.address");// 签章系统文件地址
    /**
     * Base address for browser downloads, read once from a JVM system property when the class
     * loads; click puts it in front of the downloadZip path.
     */
    private static final String DOWNLOADURL = System.getProperty("yrpg.qunjie.download.url");// 下载地址

    /**
     * 打包下载流程附件
     */
    public final static String KEY_DOWNLOAD = "yrpg_download";

    /**
     * 添加补签信息按钮
     */
    public final static String KEY_BQBUTON = "yrpg_bqbuton";

    private static final Log log = LogFactory.getLog(SealListFormPlugin.class);

    /**
     * 页面注册事件
     *
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The download control is a plain button and the supplementary action is an item of the
        // tbmain toolbar, so each needs its own listener kind: click for the first, itemClick for
        // the second.
        Button button = this.getView().getControl(KEY_DOWNLOAD);
        button.addClickListener(this);
        Toolbar tbmain = getControl("tbmain");
        tbmain.addItemClickListener(this);
    }

    /**
     * 用印事项清单点击按钮事件
     *
     * @param evt
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // Only the supplementary toolbar item is handled here; other items do nothing beyond the
        // base class call.
        if (KEY_BQBUTON.equals(itemKey)) {
            EntryGrid entryGrid = this.getControl("yrpg_entryentity");
            int[] selectRows = entryGrid.getSelectRows();
            if (selectRows.length == 0){
                // Throwing KDBizException ends the click and shows the message to the user, so no
                // form opens when nothing is selected.
                throw new KDBizException("请先选择分录行");
            }
            DynamicObjectCollection entity = getModel().getEntryEntity("yrpg_entryentity");
            DynamicObjectCollection sumBox = new DynamicObjectCollection();
            if (selectRows != null && selectRows.length > 0) {
                // Selected indexes point into the entry collection, so the rows are gathered into
                // sumBox in selection order.
                for (int selectRow : selectRows) {
                    DynamicObject row = entity.get(selectRow);
                    sumBox.add(row);
                }
                if (sumBox.size() > 0) {
                    FormShowParameter formShowParameter = new FormShowParameter();
                    formShowParameter.setFormId("yrpg_bq");
                    HashMap<String, Object> hashMap = new HashMap<>();
                    // SupplementaryFormPlugin reads a custom parameter of this name and turns it
                    // into JSON rows.
                    hashMap.put("entry", sumBox);
                    formShowParameter.setCustomParams(hashMap);
                    formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                    // The action id bq links the modal's close to the branch in closedCallBack
                    // that appends supplementary rows.
                    formShowParameter.setCloseCallBack(new CloseCallBack(this, "bq"));
                    //显示弹窗
                    this.getView().showForm(formShowParameter);
                }
            }

        }
    }

    /**
     * 用印事项清单页面按钮点击事件
     *
     * @param evt
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        // Downloads every attachment of the flow named by yrpg_applyid; with no id, nothing
        // happens and no message is shown.
        if (KEY_DOWNLOAD.equals(source.getKey())) {
            // 获取申请id
            String applyid = (String) this.getModel().getValue("yrpg_applyid");
            if (applyid != null && !"".equals(applyid)) {
                String url = "/token/getToken";
                // One token from the token endpoint serves the attachment list, each downloadZip
                // call and the browser link.
                String token = HttpClientUtil.getToken(url);
                String yrpgApplyid = (String) this.getModel().getValue("yrpg_applyid");
                if (StringUtil.isEmpty(yrpgApplyid)) {
                    this.getView().showTipNotification("请先授权，获取流程id");
                }
                JSONObject flow = HttpClientUtil.getFlow("/file/getWorkFlowAttache", yrpgApplyid, token);// 根据流程id获取附件
                // A status of "0" means success; any other status shows the service's message
                // instead.
                if ("0".equals(flow.get("status").toString())) {
                    JSONArray dataList = flow.getJSONArray("data");
                    for (int i = 0; i < dataList.size(); i++) {
                        JSONObject item = dataList.getJSONObject(i);
                        String fileId = (String) item.get("id");
                        // The same endpoint returns either a JSON status body or the file itself,
                        // and the kind of response decides what follows.
                        String res = HttpClientUtil.downloadFj("/file/downloadZip", token, fileId);
                        try {
                            JSONObject resJson = JSONObject.parseObject(res);
                            // A JSON body with status "0" carries no file, so the loop moves on to
                            // the next attachment without downloading anything for this one.
                            if ("0".equals(resJson.get("status").toString())) {
                                continue;
                            } else {
                                // A JSON error stops the whole loop: attachments after this one
                                // are not fetched, and only this message is shown.
                                log.info("流程id：" + yrpgApplyid + "下载水印文件接口返回信息：" + JSONObject.toJSON(res).toString());
                                this.getView().showTipNotification(resJson.getString("message"));
                                return;
                            }
                        } catch (JSONException exception) {
                            // 返回内容不是JSON时视为文件，直接下载
                            this.getView().download(DOWNLOADURL + "/api/file/downloadZip?access_token=" + token + "&fileId=" + fileId);
                        }

                    }


                } else {
                    this.getView().showTipNotification(flow.getString("message"));
                }
            }

        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // A new record starts with all five approver fields hidden; propertyChanged and
        // afterDeleteRow show them again as values are chosen.
        this.getView().setVisible(false, new String[]{"yrpg_leaderpern", "yrpg_basepern", "yrpg_financialpern", "yrpg_lawpern", "yrpg_lawreprepern"});
    }

    /**
     * 删除行
     *
     * @param e
     */
    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        // When the grid has been emptied, the seal flag yrpg_whetherzhang is cleared and the
        // visibility rules are skipped, so the fields keep their current visibility.
        DynamicObjectCollection yrpgEntryentity = getModel().getEntryEntity("yrpg_entryentity");
        if (yrpgEntryentity.size() == 0) {
            getModel().setValue("yrpg_whetherzhang", false);
            return;
        }
        // Recomputes yrpg_fddbr from the units. It ends as "0" if any row's unit has yztype "0" or
        // "2", otherwise "1" if any row has a unit, and it stays unchanged when no row has one.
        // Example: rows with yztypes "1" then "2" set "1", then "0", and stop.
        for (DynamicObject item : yrpgEntryentity) {
            DynamicObject ssdwk = item.getDynamicObject("yrpg_ssdwk");
            if (ssdwk != null && !"".equals(ssdwk)) {
                String yztype = ssdwk.getString("yrpg_yztype");
                if ("0".equals(yztype) || "2".equals(yztype)) {
                    getModel().getDataEntity().set("yrpg_fddbr", "0");
                    break;
                } else {
                    getModel().getDataEntity().set("yrpg_fddbr", "1");
                }
            }
        }
        // Visibility rules: hide all five fields, then show some again from the current values.
        // This copy and the one in propertyChanged also check yrpg_sfwj, which
        // SealListTowFormPlugin.afterBindData does not.
        this.getView().setVisible(false, new String[]{"yrpg_leaderpern", "yrpg_basepern", "yrpg_financialpern", "yrpg_lawpern", "yrpg_lawreprepern"});
        String yrpgFddbr = (String) this.getModel().getValue("yrpg_fddbr");
        String yrpgSfyzsp = (String) this.getModel().getValue("yrpg_sfyzsp");
        String yrpgSstx = (String) this.getModel().getValue("yrpg_sstx");
        String yrpgWjlbnx = (String) this.getModel().getValue("yrpg_wjlbnx");
        String yrpgWjlbYxx = (String) this.getModel().getValue("yrpg_wjlbyxx");
        String sfwj = (String) this.getModel().getValue("yrpg_sfwj");
        // When yrpg_sfwj is "1", all five fields stay hidden and the method returns before
        // updateView.
        if ("1".equals(sfwj)) {
            this.getView().setVisible(false, new String[]{"yrpg_leaderpern", "yrpg_basepern", "yrpg_financialpern", "yrpg_lawpern", "yrpg_lawreprepern"});
            return;
        }
        // The legal-representative approver shows whenever fddbr is "0", regardless of
        // yrpg_sfyzsp.
        if (StringUtil.equals(yrpgFddbr, "0")) {
            this.getView().setVisible(true, new String[]{"yrpg_lawreprepern"});
        }
        // The leader approver needs sfyzsp "1", and at most one of the base, financial or law
        // approvers is added, in the order tested. Example: sstx "0" with wjlbnx "3" shows leader
        // and financial.
        if ("1".equals(yrpgSfyzsp)) {
            this.getView().setVisible(true, new String[]{"yrpg_leaderpern"});
            if ("0".equals(yrpgSstx) && "4".equals(yrpgWjlbnx)) {
                this.getView().setVisible(true, new String[]{"yrpg_basepern"});
            } else if ("0".equals(yrpgSstx) && "3".equals(yrpgWjlbnx)) {
                this.getView().setVisible(true, new String[]{"yrpg_financialpern"});
            } else if ("0".equals(yrpgSstx) && "1".equals(yrpgWjlbnx) || "1".equals(yrpgSstx) && "1".equals(yrpgWjlbYxx)) {
                this.getView().setVisible(true, new String[]{"yrpg_lawpern"});
            }
        }
        this.getView().updateView();

    }


    /**
     * 监听属性改变事件
     *
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        // A change to either date recomputes the borrowing length, but nothing is written until
        // both dates are set.
        if ("yrpg_ksrq".equals(name) || "yrpg_jsrq".equals(name)) {
            Date ksrq = (Date) this.getModel().getValue("yrpg_ksrq");
            Date jsrq = (Date) this.getModel().getValue("yrpg_jsrq");
            if (ksrq != null && jsrq != null) {
                long ksrqTime = ksrq.getTime();
                long jsrqTime = jsrq.getTime();
                if (jsrqTime > ksrqTime) {
                    // The length is in whole hours, truncated by integer division: 08:00 to 10:30
                    // the next day is 26.5 hours, stored as 26.
                    long time = (jsrqTime - ksrqTime) / (60 * 60 * 1000);
                    this.getModel().setValue("yrpg_wjsc", time);
                } else {
                    // Equal or reversed dates clear yrpg_wjsc and show a warning; equal dates land
                    // here too, because the test above is strictly greater.
                    this.getModel().setValue("yrpg_wjsc", null);
                    this.getView().showTipNotification("外借开始日期不能大于结束日期!");
                }
            }
        }
        // A change to any of these fields, including the per-row unit yrpg_ssdwk and yrpg_fddbr
        // itself, reruns the fddbr recalculation and the visibility rules below.
        Set<String> keySet = new HashSet<>();
        keySet.add("yrpg_sstx");
        keySet.add("yrpg_wjlbnx");
        keySet.add("yrpg_wjlbyxx");
        keySet.add("yrpg_sfyzsp");
        keySet.add("yrpg_fddbr");
        keySet.add("yrpg_ssdwk");
        keySet.add("yrpg_sfwj");
        if (keySet.contains(name)) {
            DynamicObjectCollection yrpgEntryentity = getModel().getEntryEntity("yrpg_entryentity");
            // Same recalculation as in afterDeleteRow; the value is written on the data entity and
            // read back with getValue just after, so the rules see the new value.
            for (DynamicObject item : yrpgEntryentity) {
                DynamicObject ssdwk = item.getDynamicObject("yrpg_ssdwk");
                if (ssdwk != null && !"".equals(ssdwk)) {
                    String yztype = ssdwk.getString("yrpg_yztype");
                    if ("0".equals(yztype) || "2".equals(yztype)) {
                        getModel().getDataEntity().set("yrpg_fddbr", "0");
                        break;
                    } else {
                        getModel().getDataEntity().set("yrpg_fddbr", "1");
                    }
                }
            }
            // Same rules as in afterDeleteRow; here the early return for sfwj "1" also skips
            // updateView.
            this.getView().setVisible(false, new String[]{"yrpg_leaderpern", "yrpg_basepern", "yrpg_financialpern", "yrpg_lawpern", "yrpg_lawreprepern"});
            String yrpgFddbr = (String) this.getModel().getValue("yrpg_fddbr");
            String yrpgSfyzsp = (String) this.getModel().getValue("yrpg_sfyzsp");
            String yrpgSstx = (String) this.getModel().getValue("yrpg_sstx");
            String yrpgWjlbnx = (String) this.getModel().getValue("yrpg_wjlbnx");
            String yrpgWjlbYxx = (String) this.getModel().getValue("yrpg_wjlbyxx");
            String sfwj = (String) this.getModel().getValue("yrpg_sfwj");
            if ("1".equals(sfwj)) {
                this.getView().setVisible(false, new String[]{"yrpg_leaderpern", "yrpg_basepern", "yrpg_financialpern", "yrpg_lawpern", "yrpg_lawreprepern"});
                return;
            }
            if (StringUtil.equals(yrpgFddbr, "0")) {
                this.getView().setVisible(true, new String[]{"yrpg_lawreprepern"});
            }
            if ("1".equals(yrpgSfyzsp)) {
                this.getView().setVisible(true, new String[]{"yrpg_leaderpern"});
                if ("0".equals(yrpgSstx) && "4".equals(yrpgWjlbnx)) {
                    this.getView().setVisible(true, new String[]{"yrpg_basepern"});
                } else if ("0".equals(yrpgSstx) && "3".equals(yrpgWjlbnx)) {
                    this.getView().setVisible(true, new String[]{"yrpg_financialpern"});
                } else if ("0".equals(yrpgSstx) && "1".equals(yrpgWjlbnx) || "1".equals(yrpgSstx) && "1".equals(yrpgWjlbYxx)) {
                    this.getView().setVisible(true, new String[]{"yrpg_lawpern"});
                }
            }
            this.getView().updateView();
        }

    }

    /**
     * 回调方法
     *
     * @param closedCallBackEvent
     */
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        // Loaded before the action check; updateView at the end runs for every callback, not only
        // for bq.
        DynamicObject dataEntity = getModel().getDataEntity(true);
        if (StringUtils.equals("bq", actionId)) {
            List<Map<String, Object>> returnData = (List<Map<String, Object>>) closedCallBackEvent.getReturnData();
            // A null return, which SupplementaryFormPlugin sends for any source other than btnok,
            // leaves the record unchanged and unsaved.
            if (null == returnData) {
                return;
            }
            // Clears yrpg_isbq before rows are added; the record is saved with this value at the
            // end.
            dataEntity.set("yrpg_isbq",0);
            DynamicObjectCollection entryentity = dataEntity.getDynamicObjectCollection("yrpg_entryentity");
            DynamicObjectCollection entryentitybq = dataEntity.getDynamicObjectCollection("yrpg_entryentitybq");
            // Each returned map has the keys built in SupplementaryFormPlugin.beforeClick:
            // yrpg_yymone, yrpg_ssdwk, yrpg_yycs, yrpg_qfzcs and yrpg_qhzmbq.
            for (Map rst : returnData) {
                DynamicObject ssdwk = (DynamicObject) rst.get("yrpg_ssdwk");
                // Main rows whose unit id equals the returned unit id get yrpg_sfzf "1"; rows with
                // no unit are skipped.
                for (DynamicObject dynamicObject : entryentity) {
                    if (dynamicObject.getDynamicObject("yrpg_ssdwk") == null) {
                        continue;
                    }
                    long originId = dynamicObject.getDynamicObject("yrpg_ssdwk").getLong("id");
                    long newId = ssdwk.getLong("id");
                    if (originId == newId){
                        dynamicObject.set("yrpg_sfzf","1");
                    }else {
                        continue;
                    }
                }
                // Earlier supplementary rows for the same unit get yrpg_sfzfone "1". This runs
                // before addNew, so the row added for this map keeps 0; if two maps share a unit,
                // the second one flags the row added for the first.
                for (DynamicObject dynamicObject : entryentitybq) {
                    long originId = dynamicObject.getDynamicObject("yrpg_ssdwone").getLong("id");
                    long newId = ssdwk.getLong("id");
                    if (originId == newId){
                        dynamicObject.set("yrpg_sfzfone","1");
                    }else {
                        continue;
                    }
                }
                DynamicObject newEntry = entryentitybq.addNew();
                newEntry.set("yrpg_yymone", rst.get("yrpg_yymone"));
                newEntry.set("yrpg_qhzmone", rst.get("yrpg_qhzmbq"));
                newEntry.set("yrpg_ssdwone", rst.get("yrpg_ssdwk"));
                newEntry.set("yrpg_yycsone", rst.get("yrpg_yycs"));
                // A blank qfzcs is stored as 0; any other value is stored as returned, which is
                // the string the modal read with getString.
                newEntry.set("yrpg_qfzcsone", StringUtils.isBlank(rst.get("yrpg_qfzcs")) ? 0 : rst.get("yrpg_qfzcs"));
                newEntry.set("yrpg_sfzfone", 0);
            }
            // Saves the record with its changed entries in one call; until here, the changes exist
            // only in the model.
            SaveServiceHelper.save(new DynamicObject[]{dataEntity});
        }
        this.getView().updateView();
    }
}
