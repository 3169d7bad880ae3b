/*
 * When the workflow reaches this node, the external seal service is asked to finish the apply
 * identified by the bill's yrpg_applyid. The request carries only applyId, and the response's
 * status and message are only logged, so a failure reply never stops the workflow.
 */
package yrpg.yrpg.yz.plugin.work;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

import yrpg.yrpg.yz.common.utils.HttpClientUtil;

public class YycsContentWorkPlugin implements IWorkflowPlugin {
    private static Log logger = LogFactory.getLog(YycsContentWorkPlugin.class);

    private static final String TOKENURL = "/token/getToken";

    private static final String CLOSEURL = "/item/finishWorkflowApply";
    private static final String SEAL = "yrpg_seal";

    private static final String DWLIST = "yrpg_dwlist";

    @Override
    public void notify(AgentExecution execution) {

        //业务表单id
        String businessKey = execution.getBusinessKey();
        //印章借用主档
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(businessKey, SEAL);
        //审批单流水号
        String applyid = dynamicObject.getString("yrpg_applyid");
        JSONObject data = new JSONObject();
        data.put("applyId",applyid);
        // No token is fetched before this call, unlike the supplementary-signing request.
        JSONObject jsonObject = HttpClientUtil.closeInterface(CLOSEURL,data);
        // The cast requires status to be an integer, or absent, in the response; the value is only
        // logged.
        Integer status = (Integer) jsonObject.get("status");
        String message = (String) jsonObject.get("message");
        logger.info("YycsContentWorkPlugin,"+status+","+message);
    }
}
