/*
 * Runs operations through OperationServiceHelper and checks the reloaded bills. On yrpg_seal,
 * submit recomputes the yrpg_fddbr and yrpg_whetherzhang flags from the units on the entry rows.
 * On yrpg_newcustomer, savenew links a customer to an end customer by a chain of lookups over
 * hospital and terminal records. Each operation runs once over several bills, so one call must
 * handle each bill separately.
 */
package yrpg.yrpg.yz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.OperationServiceHelper;

import org.junit.jupiter.api.Test;

class OperationJobsTest extends JobTest {

    @Test
    void submitSetsLegalRepresentativeAndSmartSealFlags() {
        // There are two units: type "1" with smart seal "1", and type "0" with smart seal "0".
        DynamicObject unit1 = save("yrpg_dwlist", "yrpg_yztype", "1", "yrpg_znyz", "1");
        DynamicObject unit0 = save("yrpg_dwlist", "yrpg_yztype", "0", "yrpg_znyz", "0");
        DynamicObject bill = save("yrpg_seal", "number", "S-1");
        bill.getDynamicObjectCollection("yrpg_entryentity").addNew();
        // Row 2 gets the unit's primary key, while row 3 gets the DynamicObject itself, so both
        // ways of filling the field are covered. Row 1 has no unit.
        bill.getDynamicObjectCollection("yrpg_entryentity").addNew().set("yrpg_ssdwk", unit1.getPkValue());
        bill.getDynamicObjectCollection("yrpg_entryentity").addNew().set("yrpg_ssdwk", unit0);
        // The flags stored here are the opposite of what submit yields for a bill whose only unit
        // is unit1. The asserts below therefore show that the flags are recomputed and not kept.
        DynamicObject ones = save("yrpg_seal", "number", "S-2", "yrpg_fddbr", "0", "yrpg_whetherzhang", true);
        ones.getDynamicObjectCollection("yrpg_entryentity").addNew().set("yrpg_ssdwk", unit1);
        OperationServiceHelper.executeOperate("submit", "yrpg_seal", new DynamicObject[]{bill, ones}, OperateOption.create());
        DynamicObject stored = reload(bill);
        // The bill with units of both types gets "0" and a smart-seal flag of true.
        assertEquals("0", stored.getString("yrpg_fddbr"));
        assertTrue(stored.getBoolean("yrpg_whetherzhang"));
        stored = reload(ones);
        // With only the type "1" unit, the bill gets "1", and yrpg_whetherzhang becomes false.
        assertEquals("1", stored.getString("yrpg_fddbr"));
        assertFalse(stored.getBoolean("yrpg_whetherzhang"));
    }

    /** Customers C0..C3: only C0's hospital H1 leads through terminal T1 to end customer E1; HX is no hospital, H2 has no terminal, H3's terminal T3 no end customer. */
    static DynamicObject[] customers() {
        // The chain runs as follows. A customer's yrpg_hospitals_id equals a hospital's
        // yrpg_hospital_id. That hospital's number equals a terminal's yrpg_library_code, and that
        // terminal's number equals an end customer's yrpg_industry_id. For C0 this gives H1, then
        // HN1, then T1, then E1.
        save("yrpg_base_med_terminal", "number", "T1", "yrpg_library_code", "HN1");
        save("yrpg_base_med_terminal", "number", "T3", "yrpg_library_code", "HN3");
        save("yrpg_bd_endcustomer", "number", "E1", "yrpg_industry_id", "T1");
        DynamicObject[] customers = new DynamicObject[4];
        for (int i = 0; i < 4; i++) {
            save("yrpg_hospital", "number", "HN" + i, "yrpg_hospital_id", "H" + i);
            // The nested ternary gives the hospital ids in the order H1, HX, H2, H3. Hospital HN0
            // with id H0 is saved but is referenced by no customer.
            customers[i] = save("yrpg_newcustomer", "billno", "C" + i, "yrpg_hospitals_id", "H" + (i == 0 ? 1 : i == 1 ? "X" : i));
        }
        return customers;
    }

    static void assertOnlyFirstLinked(DynamicObject[] customers) {
        // The link is stored in yrpg_crm_hospital as a reference to the end customer, checked here
        // by its number.
        assertEquals("E1", reload(customers[0]).getDynamicObject("yrpg_crm_hospital").getString("number"));
        for (int i = 1; i < 4; i++) {
            assertNull(reload(customers[i]).getDynamicObject("yrpg_crm_hospital"));
        }
    }

    @Test
    void saveNewLinksCustomerToEndCustomer() {
        DynamicObject[] customers = customers();
        // A single savenew call covers all four customers, so the single successful chain must not
        // leak onto the others.
        OperationServiceHelper.executeOperate("savenew", "yrpg_newcustomer", customers, OperateOption.create());
        assertOnlyFirstLinked(customers);
    }
}
