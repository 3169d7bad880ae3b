/*
 * When the workflow reaches this node, yrpg_whetherconfirm is set to true on the bill found by the
 * business key, and the bill is saved. YycsConfirmWorkInputPlugin clears the same field back to
 * false.
 */
package yrpg.yrpg.yz.plugin.work;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

public class YycsConfirmWorkPlugin implements IWorkflowPlugin {

    private static final String SEAL = "yrpg_seal";
    @Override
    public void notify(AgentExecution execution) {

        //业务表单id
        String businessKey = execution.getBusinessKey();

        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(businessKey, SEAL);
        dynamicObject.set("yrpg_whetherconfirm",true);
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject });
    }
}
