// Stand-in host's example run: does the platform's part for one desktop seal bill and prints what the plug-ins computed.
package standin;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public final class Example {

    private Example() {
    }

    public static void main(String[] args) throws Exception {
        Services.start();
        DynamicObject dept = Store.insert("bos_org", "name", "行政部");
        DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_user");
        user.getDynamicObjectCollection("entryentity").addNew().set("dpt", dept);
        SaveServiceHelper.save(new DynamicObject[]{user});
        RequestContext.get().setCurrUserId((Long) user.getPkValue());
        DynamicObject official = Store.insert("yrpg_dwlist", "yrpg_yzname", "公司公章", "yrpg_yzid", "1001", "yrpg_yztype", "1", "yrpg_znyz", "1");
        DynamicObject contract = Store.insert("yrpg_dwlist", "yrpg_yzname", "合同专用章", "yrpg_yzid", "1002", "yrpg_yztype", "0", "yrpg_znyz", "0");

        IFormView view = IFormView.open("yrpg_seal");
        IDataModel model = view.getModel();
        long start = System.currentTimeMillis();
        model.setValue("yrpg_ksrq", new Date(start));
        model.setValue("yrpg_jsrq", new Date(start + 29 * 3600 * 1000L + 1800 * 1000L));
        model.setValue("yrpg_sfyzsp", "1");
        model.setValue("yrpg_sstx", "0");
        model.setValue("yrpg_wjlbnx", "3");
        model.setValue("yrpg_ssdwk", official.getPkValue(), model.createNewEntryRow("yrpg_entryentity"));
        model.setValue("yrpg_ssdwk", contract.getPkValue(), model.createNewEntryRow("yrpg_entryentity"));
        DynamicObject[] bill = {model.getDataEntity(true)};
        OperationServiceHelper.executeOperate("save", "yrpg_seal", bill, OperateOption.create());
        OperationServiceHelper.executeOperate("submit", "yrpg_seal", bill, OperateOption.create());

        DynamicObject stored = BusinessDataServiceHelper.loadSingle(bill[0].getPkValue(), "yrpg_seal");
        System.out.println("yrpg_wjsc = " + stored.getInt("yrpg_wjsc"));
        System.out.println("yrpg_fddbr = " + stored.getString("yrpg_fddbr"));
        System.out.println("yrpg_whetherzhang = " + stored.getBoolean("yrpg_whetherzhang"));
        StringBuilder shown = new StringBuilder();
        for (String key : new String[]{"yrpg_leaderpern", "yrpg_basepern", "yrpg_financialpern", "yrpg_lawpern", "yrpg_lawreprepern"}) {
            if (view.isVisible(key)) {
                shown.append(' ').append(key);
            }
        }
        System.out.println("approver fields shown:" + shown);
        System.exit(0);
    }

}
