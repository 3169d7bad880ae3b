/*
 * Decides which approval fields a mobile form shows after binding. A yrpg_fddbr value of 0 shows
 * the legal representative field. A yrpg_sfyzsp value of 1 shows the department leaders field plus
 * at most one of the infrastructure, financial or legal supervision fields, picked from yrpg_sstx
 * with yrpg_wjlbnx or yrpg_wjlbyxx.
 */
package yrpg.yrpg.yz.plugin.modle;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.ksql.util.StringUtil;

public class SeaListTowMobFormPlugin extends AbstractMobFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        // 先隐藏全部审批字段，再按条件显示
        getView().setVisible(false, new String[]{"yrpg_department_leaders","yrpg_infrastructure","yrpg_financial","yrpg_legalsupervision","yrpg_legal_representative"});
        String yrpgFddbr = (String)this.getModel().getValue("yrpg_fddbr");
        String yrpgSfyzsp = (String)this.getModel().getValue("yrpg_sfyzsp");
        String yrpgSstx = (String)this.getModel().getValue("yrpg_sstx");
        String yrpgWjlbnx = (String)this.getModel().getValue("yrpg_wjlbnx");
        String yrpgWjlbYxx = (String)this.getModel().getValue("yrpg_wjlbyxx");
        if (StringUtil.equals(yrpgFddbr,"0")){
            getView().setVisible(true, new String[]{"yrpg_legal_representative"});
        }
        if ("1".equals(yrpgSfyzsp)){
            getView().setVisible(true, new String[]{"yrpg_department_leaders"});
            // 是否特殊条线 0否 1是
            if ("0".equals(yrpgSstx) && "4".equals(yrpgWjlbnx)){
                getView().setVisible(true, new String[]{"yrpg_infrastructure"});
            }else if ("0".equals(yrpgSstx) && "3".equals(yrpgWjlbnx)){
                getView().setVisible(true, new String[]{"yrpg_financial"});
            }else if ("0".equals(yrpgSstx) && "1".equals(yrpgWjlbnx) || "1".equals(yrpgSstx) && "1".equals(yrpgWjlbYxx)){
                getView().setVisible(true, new String[]{"yrpg_legalsupervision"});
            }

        }

    }

}
