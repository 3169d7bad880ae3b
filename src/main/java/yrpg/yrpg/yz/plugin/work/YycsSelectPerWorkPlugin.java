/*
 * When the workflow reaches this node, the bill found by a non-empty business key is loaded,
 * yrpg_checkboxwtow is set, and the bill is saved.
 */
package yrpg.yrpg.yz.plugin.work;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ksql.util.StringUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

/**
 * 流程插件：勾选单据的 yrpg_checkboxwtow 并保存
 */
public class YycsSelectPerWorkPlugin implements IWorkflowPlugin {

    private static final String SEAL = "yrpg_seal";
    @Override
    public void notify(AgentExecution execution) {

        //业务表单id
        String businessKey = execution.getBusinessKey();

        // An empty business key ends the call with nothing loaded or saved.
        if (StringUtil.isEmpty(businessKey)){
            return;
        }

        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(businessKey, SEAL);

        if (StringUtil.isEmpty(businessKey)){
            return;
        }

        dynamicObject.set("yrpg_checkboxwtow",true);
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject });
    }
}
