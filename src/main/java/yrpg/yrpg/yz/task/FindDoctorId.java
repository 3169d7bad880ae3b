/*
 * Reads the id of every yrpg_newcustomer record, with no filter, and returns them as Long values
 * in an unchecked List for DoctorTask.
 */
package yrpg.yrpg.yz.task;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.QueryServiceHelper;

public class FindDoctorId {

    public List<Object> getBIllId() {
        DynamicObjectCollection query = QueryServiceHelper.query("yrpg_newcustomer", "id", null);
        return (List) query.stream().map(e -> e.getLong("id")).collect(Collectors.toList());
    }


}
