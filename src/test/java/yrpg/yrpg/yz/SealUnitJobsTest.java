/*
 * Checks two behaviours of the seal unit forms: picking a company on the unit form fills a copy of
 * its name, and the seal list toolbar button saves the service's seals as unit rows.
 */
package yrpg.yrpg.yz;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.Toolbar;
import kd.bos.servicehelper.QueryServiceHelper;

import org.junit.jupiter.api.Test;

class SealUnitJobsTest extends JobTest {

    @Test
    void choosingACompanyCopiesItsName() {
        DynamicObject org = save("bos_org", "name", "甲公司");
        IFormView view = IFormView.open("yrpg_dwlist");
        view.getModel().setValue("yrpg_company", org.getPkValue());
        assertEquals("甲公司", view.getModel().getValue("yrpg_companycopy"));
    }

    @Test
    void sealListButtonSavesEverySealOfTheServiceAsAUnit() {
        // The button is clicked twice, yet exactly three rows are expected, so a second click must
        // not add duplicates of seals already saved.
        for (int i = 0; i < 2; i++) {
            ((Toolbar) IFormView.open("yrpg_dw_list").getControl("toolbarap")).clickItem("yrpg_yzlist");
        }
        // Each unit row is joined as number, seal name, seal id, enable and status, so both order
        // and content must match.
        assertEquals(asList("1 公司公章 1001 1 C", "2 合同专用章 1002 1 C", "3 财务专用章 1003 1 C"),
                QueryServiceHelper.query("yrpg_dw", "number,yrpg_yzname,yrpg_yzid,enable,status", null).stream()
                        .map(r -> String.join(" ", r.getString("number"), r.getString("yrpg_yzname"), r.getString("yrpg_yzid"),
                                r.getString("enable"), r.getString("status"))).collect(Collectors.toList()));
    }
}
