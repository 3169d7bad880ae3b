/*
 * Drives each seal-bill workflow plugin through its notify hook with a saved bill's key, then
 * reloads the bill and checks what the step wrote. The supplement step reads use codes from the
 * seal service, writes them into the bill's live supplement rows and entry rows, and sends a WeCom
 * message. Other tests cover the confirm flags, finishing an apply, the person-selection flag and
 * the doctor task's customer links.
 */
package yrpg.yrpg.yz;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

import org.junit.jupiter.api.Test;

import standin.Services;
import yrpg.yrpg.yz.plugin.work.*;
import yrpg.yrpg.yz.task.DoctorTask;

class WorkflowJobsTest extends JobTest {

    /**
     * The callback returns the key as text, so a bill's primary key and a raw string such as ""
     * reach the plugin the same way.
     */
    static void notify(IWorkflowPlugin plugin, Object key) {
        plugin.notify(() -> String.valueOf(key));
    }

    /** Units of seals 1001 and 1002 in the entry; supplement rows: two live and one void of 1001, one void of 1002. */
    static DynamicObject sealBill(String applyId) {
        DynamicObject u1 = save("yrpg_dwlist", "yrpg_yzid", "1001", "yrpg_yzname", "公司公章");
        DynamicObject u2 = save("yrpg_dwlist", "yrpg_yzid", "1002", "yrpg_yzname", "合同专用章");
        DynamicObject bill = save("yrpg_seal", "number", "S-1", "yrpg_applyid", applyId);
        bill.getDynamicObjectCollection("yrpg_entryentity").addNew().set("yrpg_ssdwk", u1);
        bill.getDynamicObjectCollection("yrpg_entryentity").addNew().set("yrpg_ssdwk", u2);
        DynamicObjectCollection bq = bill.getDynamicObjectCollection("yrpg_entryentitybq");
        for (int i = 0; i < 4; i++) {
            DynamicObject row = bq.addNew();
            // Rows 0 to 2 belong to unit 1001 and row 3 to unit 1002.
            row.set("yrpg_ssdwone", i < 3 ? u1 : u2);
            row.set("yrpg_yycsone", 2);
            // "0" marks a live row and "1" a void one: rows 0 and 1 are live, rows 2 and 3 void.
            row.set("yrpg_sfzfone", i < 2 ? "0" : "1");
            // "old" shows which rows the supplement step leaves untouched.
            row.set("yrpg_yymone", "old");
        }
        // Stores the rows added above; the plugins are given only the bill's key.
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    @Test
    void supplementWritesUseCodesAndNotifies() {
        String applyId = apply();
        DynamicObject bill = sealBill(applyId);
        notify(new BuQianWorkPlugin(), bill.getPkValue());
        List<String> codes = Services.seal().useCodes(applyId);
        // One code serves the whole bill, though two supplement rows are live.
        assertEquals(1, codes.size());
        String code = codes.get(0);
        DynamicObject stored = reload(bill);
        assertEquals("1", stored.getString("yrpg_isbq"));
        DynamicObjectCollection bq = stored.getDynamicObjectCollection("yrpg_entryentitybq");
        // Both live rows of unit 1001 get the code, while the void row 2 keeps "old".
        assertEquals(code, bq.get(0).getString("yrpg_yymone"));
        assertEquals(code, bq.get(1).getString("yrpg_yymone"));
        assertEquals("old", bq.get(2).getString("yrpg_yymone"));
        DynamicObjectCollection rows = stored.getDynamicObjectCollection("yrpg_entryentity");
        // The entry row of 1001 gets the code; the row of 1002 stays empty because its only
        // supplement row is void.
        assertEquals(code, rows.get(0).getString("yrpg_buqyonyinma"));
        assertEquals("", rows.get(1).getString("yrpg_buqyonyinma"));
        List<JSONObject> sent = Services.weCom().messages();
        // Only the newest message is checked, since it is the one this step sent.
        JSONObject last = sent.get(sent.size() - 1);
        assertEquals("65", last.getString("totag"));
        assertTrue(last.getJSONObject("text").getString("content").contains(code));

        DynamicObject unknown = sealBill("999");
        // With apply id 999 unknown to the seal service, the step throws with that id in the
        // message.
        KDBizException e = assertThrows(KDBizException.class, () -> notify(new BuQianWorkPlugin(), unknown.getPkValue()));
        assertEquals("申请不存在: 999", e.getMessage());
        // Neither the flag nor a message was written, so the failure comes before any write or
        // send.
        assertEquals("", reload(unknown).getString("yrpg_isbq"));
        assertEquals(sent.size(), Services.weCom().messages().size());
    }

    @Test
    void confirmStepsSetConfirmFlag() {
        // Starting from true makes the input step's clearing visible.
        DynamicObject bill = save("yrpg_seal", "yrpg_whetherconfirm", true);
        notify(new YycsConfirmWorkInputPlugin(), bill.getPkValue());
        assertFalse(reload(bill).getBoolean("yrpg_whetherconfirm"));
        // The confirm step then sets the flag again, so the two plugins must be notified in this
        // order.
        notify(new YycsConfirmWorkPlugin(), bill.getPkValue());
        assertTrue(reload(bill).getBoolean("yrpg_whetherconfirm"));
    }

    @Test
    void contentStepFinishesApply() {
        String applyId = apply();
        DynamicObject bill = save("yrpg_seal", "yrpg_applyid", applyId);
        notify(new YycsContentWorkPlugin(), bill.getPkValue());
        // The content step marks the apply finished in the seal service, not on the bill.
        assertTrue(Services.seal().isFinished(applyId));
    }

    @Test
    void selectPersonStepSetsFlag() {
        DynamicObject bill = save("yrpg_seal", "number", "S-1");
        notify(new YycsSelectPerWorkPlugin(), bill.getPkValue());
        assertTrue(reload(bill).getBoolean("yrpg_checkboxwtow"));
        // An empty key must be accepted without an exception; the test passes only if this call
        // returns normally.
        notify(new YycsSelectPerWorkPlugin(), "");
    }

    @Test
    void doctorTaskLinksCustomers() throws Exception {
        DynamicObject[] customers = OperationJobsTest.customers();
        new DoctorTask().execute(RequestContext.get(), new HashMap<>());
        // The task hands its work to thread pools, so the test waits for it before checking links.
        ThreadPools.awaitAll();
        // Of the customers made above, only the first may end up linked.
        OperationJobsTest.assertOnlyFirstLinked(customers);
    }
}
