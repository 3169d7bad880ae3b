/*
 * Scheduled task that fills the yrpg_crm_hospital field of each yrpg_newcustomer record by
 * chaining lookups: its hospitals id finds a yrpg_hospital number, that number finds a
 * yrpg_base_med_terminal, and the terminal number finds a yrpg_bd_endcustomer. Ids come from
 * FindDoctorId and are split into batches of 2000, each loaded, updated and saved on a pooled
 * thread. execute returns once the batches are submitted and does not wait for them.
 */
package yrpg.yrpg.yz.task;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

public class DoctorTask extends AbstractTask {
    private final static Log log = LogFactory.getLog(DoctorTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        FindDoctorId findDoctorId = new FindDoctorId();
        List<Object> billIds = findDoctorId.getBIllId();
        // The random UUID gives each run's pool its own name.
        String tag = "医生数据处理："+ UUID.randomUUID().toString().replace("-","");
        ThreadPool tp = ThreadPools.newCachedThreadPool(tag, 0, 10);
        int total = billIds.size();

        int batchSize = 2000;//批次大小
        // For example, total 4500 gives the batches [0,2000), [2000,4000) and [4000,4500); a total
        // of 0 submits nothing.
        for (int i = 0; i * batchSize < total; i++) {
            int fromindex = i * batchSize; // 开始
            int toindex = Math.min((i + 1) * batchSize, total);
            // subList is a view on billIds that the lambda reads later, so billIds must not be
            // changed after submission.
            List<Object> billIdNews = billIds.subList(fromindex, toindex);

            tp.submit(() -> {
                try {

                    // Only these three fields are loaded, which is all the lookup and the later
                    // save need.
                    DynamicObject[] customerDetails = BusinessDataServiceHelper.load("yrpg_newcustomer", "billno,yrpg_hospitals_id,yrpg_crm_hospital",
                            new QFilter[]{new QFilter("id", "in", billIdNews)});

                    for (DynamicObject customerDetail : customerDetails) {
                        String hospitalsId = customerDetail.getString("yrpg_hospitals_id");
                        DynamicObject hospital = QueryServiceHelper.queryOne("yrpg_hospital", "number", new QFilter[]{new QFilter("yrpg_hospital_id", "=", hospitalsId)});

                        // A missing link logs the billno with the key that failed, and the record
                        // keeps its old value.
                        if (hospital == null) {
                            log.info(DoctorTask.class.getName() + "," + customerDetail.getString("billno") + ","+hospitalsId);
                            continue;
                        }

                        String number = hospital.getString("number");
                        DynamicObject terminal = QueryServiceHelper.queryOne("yrpg_base_med_terminal", "number", new QFilter[]{new QFilter("yrpg_library_code", "=", number)});
                        if (terminal == null) {
                            log.info(DoctorTask.class.getName() + "," + customerDetail.getString("billno") + ","+number);
                            continue;
                        }

                        String ternumber = terminal.getString("number");
                        DynamicObject endcustomer = BusinessDataServiceHelper.loadSingle("yrpg_bd_endcustomer", new QFilter[]{new QFilter("yrpg_industry_id", "=", ternumber)});
                        if (endcustomer == null) {
                            log.info(DoctorTask.class.getName() + "," + customerDetail.getString("billno") + ","+ternumber);
                            continue;
                        }

                        // Reached only when all three lookups found a match.
                        customerDetail.set("yrpg_crm_hospital",endcustomer);
                    }

                    // The whole batch is saved, including records skipped above.
                    SaveServiceHelper.save(customerDetails);
                } catch (Exception e) {
                    log.info(DoctorTask.class.getName() + "," + e.getMessage());

                }
                return null;
            });
        }
    }

}
