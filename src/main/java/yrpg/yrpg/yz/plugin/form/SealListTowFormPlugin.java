/*
 * Applies the approver visibility rules when data is bound: all five fields are hidden, then
 * lawreprepern shows for fddbr "0", and for sfyzsp "1" the leader shows plus at most one of the
 * base, financial or law approvers.
 */
package yrpg.yrpg.yz.plugin.form;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.ksql.util.StringUtil;
import kd.sdk.plugin.Plugin;

public class SealListTowFormPlugin extends AbstractFormPlugin implements Plugin {

    /**
     * Uses the stored values: unlike SealListFormPlugin, it does not check yrpg_sfwj, recompute
     * yrpg_fddbr or call updateView.
     */
    @Override
    public void afterBindData(EventObject e) {

        this.getView().setVisible(false, new String[]{"yrpg_leaderpern", "yrpg_basepern", "yrpg_financialpern", "yrpg_lawpern", "yrpg_lawreprepern"});
        String yrpgFddbr = (String) this.getModel().getValue("yrpg_fddbr");
        String yrpgSfyzsp = (String) this.getModel().getValue("yrpg_sfyzsp");
        String yrpgSstx = (String) this.getModel().getValue("yrpg_sstx");
        String yrpgWjlbnx = (String) this.getModel().getValue("yrpg_wjlbnx");
        String yrpgWjlbYxx = (String) this.getModel().getValue("yrpg_wjlbyxx");
        if(StringUtil.equals(yrpgFddbr,"0")){
            this.getView().setVisible(true, new String[]{"yrpg_lawreprepern"});
        }

        if ("1".equals(yrpgSfyzsp)) {
            this.getView().setVisible(true, new String[]{"yrpg_leaderpern"});
            if("0".equals(yrpgSstx)&&"4".equals(yrpgWjlbnx)){
                this.getView().setVisible(true, new String[]{"yrpg_basepern"});
            } else if("0".equals(yrpgSstx)&&"3".equals(yrpgWjlbnx)){
                this.getView().setVisible(true, new String[]{"yrpg_financialpern"});
            } else if(("0".equals(yrpgSstx)&&"1".equals(yrpgWjlbnx))||("1".equals(yrpgSstx)&&"1".equals(yrpgWjlbYxx))){
                this.getView().setVisible(true, new String[]{"yrpg_lawpern"});
            }
        }

    }

}
