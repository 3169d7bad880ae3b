/*
 * After the "savenew" operation's transaction, links each saved record to an end customer through
 * a chain of three lookups. The record's yrpg_hospitals_id finds a yrpg_hospital number, that
 * number finds a yrpg_base_med_terminal by yrpg_library_code, and the terminal number finds a
 * yrpg_bd_endcustomer by yrpg_industry_id. Matched records get yrpg_crm_hospital set and are saved
 * together in one batch at the end. A record that misses at any step is left unchanged.
 */
package yrpg.yrpg.yz.common.utils;

import java.util.ArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 同步修改销售终端
 *
 */
public class CustomerDetailOpPlugin extends AbstractOperationServicePlugIn {
    private static Log logger = LogFactory.getLog(CustomerDetailOpPlugin.class);


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Asks the operation to load the two fields that are read and written after the
        // transaction.
        e.getFieldKeys().add("yrpg_hospitals_id");
        e.getFieldKeys().add("yrpg_crm_hospital");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        String operationKey = e.getOperationKey();
        // Operations with any other key pass through without changes.
        if (!operationKey.equals("savenew")) {
            return;
        }

        ArrayList<DynamicObject> doctorBills = new ArrayList<>();
        // 逐条按医院匹配终端客户并设置对应关系
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dynamicObject : dataEntities) {
            // Reloads each record by primary key; this full object is the one edited and saved
            // below.
            DynamicObject dataEntity = BusinessDataServiceHelper.loadSingle(dynamicObject.getPkValue(), dynamicObject.getDataEntityType().getName());
            // 企捷工号
            String hospitalsId = dataEntity.getString("yrpg_hospitals_id");
            // 根据企捷号获取到编号在进行一次查询
            DynamicObject  hospital = QueryServiceHelper.queryOne("yrpg_hospital", "number", new QFilter[]{new QFilter("yrpg_hospital_id","=",hospitalsId)});
            if (hospital != null){
                // 医院编号
                String number = hospital.getString("number");
                // 获取到终端
                DynamicObject  terminal = QueryServiceHelper.queryOne("yrpg_base_med_terminal","number", new QFilter[]{new QFilter("yrpg_library_code","=",number)});
                if (terminal != null){
                    String ternumber = terminal.getString("number");
                    DynamicObject  endcustomer = BusinessDataServiceHelper.loadSingle("yrpg_bd_endcustomer", new QFilter[]{new QFilter("yrpg_industry_id","=",ternumber)});
                    // Only a missing end customer is logged, with the record's number; misses at
                    // the hospital or terminal step are skipped silently.
                    if (endcustomer == null){
                        logger.info("CustomerDetailOpPlugin:"+dataEntity.getString("number"));
                        continue;
                    }
                    dataEntity.set("yrpg_crm_hospital",endcustomer);
                    doctorBills.add(dataEntity);
                }
            }

        }
        // 保存所有已更新的单据
        SaveServiceHelper.save(doctorBills.toArray(new DynamicObject[0]));
    }

}
