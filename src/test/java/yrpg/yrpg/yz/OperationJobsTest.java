package yrpg.yrpg.yz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.OperationServiceHelper;

import org.junit.jupiter.api.Test;

class OperationJobsTest extends JobTest {

    @Test
    void submitSetsLegalRepresentativeAndSmartSealFlags() {
        DynamicObject unit1 = save("yrpg_dwlist", "yrpg_yztype", "1", "yrpg_znyz", "1");
        DynamicObject unit0 = save("yrpg_dwlist", "yrpg_yztype", "0", "yrpg_znyz", "0");
        DynamicObject bill = save("yrpg_seal", "number", "S-1");
        bill.getDynamicObjectCollection("yrpg_entryentity").addNew().set("yrpg_ssdwk", unit1.getPkValue());
        bill.getDynamicObjectCollection("yrpg_entryentity").addNew().set("yrpg_ssdwk", unit0);
        OperationServiceHelper.executeOperate("submit", "yrpg_seal", new DynamicObject[]{bill}, OperateOption.create());
        DynamicObject stored = reload(bill);
        assertEquals("0", stored.getString("yrpg_fddbr"));
        assertTrue(stored.getBoolean("yrpg_whetherzhang"));
    }
}
