/*
 * Server-side plugin for the seal bill's submit operation. A validator sets "yrpg_fddbr" from the
 * unit types of the entry rows. After the submit transaction, each bill is reloaded, its rows'
 * unit records are checked, and "yrpg_whetherzhang" is set and saved. onPreparePropertys lists the
 * fields both steps read, so they are loaded into the operation's data entities.
 */
package yrpg.yrpg.yz.plugin.operate;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.ksql.util.StringUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.plugin.Plugin;

public class YycsOpPlugin extends AbstractOperationServicePlugIn implements Plugin {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("yrpg_ssdwk");
        // The nested path loads the unit's "yrpg_yztype", which the validator reads straight from
        // the row's unit object.
        fieldKeys.add("yrpg_ssdwk.yrpg_yztype");
        fieldKeys.add("yrpg_fddbr");
        fieldKeys.add("yrpg_whetherzhang");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        String operationKey = e.getOperationKey();
        //操作为提交才执行
        if (StringUtil.equals(operationKey, "submit")) {
            DynamicObject[] dataEntities = e.getDataEntities();
            for (DynamicObject dataEntity : dataEntities) {
                // 获取当前印章单的印章
                DynamicObject seal = BusinessDataServiceHelper.loadSingle(dataEntity.getPkValue(), "yrpg_seal");
                DynamicObjectCollection entryentities = seal.getDynamicObjectCollection("yrpg_entryentity");
                for (DynamicObject entryentity : entryentities) {
                    //去当前印章所属单位列表查出对应记录
                    DynamicObject yrpgSsdwk = entryentity.getDynamicObject("yrpg_ssdwk");
                    if (yrpgSsdwk == null) continue;
                    // One load per row, by the unit's id, to read its "yrpg_znyz" value.
                    DynamicObject dwlist = BusinessDataServiceHelper.loadSingle("yrpg_dwlist", new QFilter[]{new QFilter("id", "=", yrpgSsdwk.getPkValue())});
                    String znyz = dwlist.getString("yrpg_znyz");
                    // A "0" on any row sets the flag true and stops the scan; otherwise the flag
                    // reflects the last row checked. For example, rows "1","0" give true and rows
                    // "1","1" give false. A bill with no unit rows is left unchanged.
                    if (znyz.equals("0")) {
                        dataEntity.set("yrpg_whetherzhang", true);
                        break;
                    } else {
                        dataEntity.set("yrpg_whetherzhang", false);
                    }
                }
            }
            // All data entities are saved in one call after the loop, since this runs after the
            // submit's transaction has finished.
            SaveServiceHelper.save(dataEntities);
        }
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new YycsOpPluginSubmitValidator());
    }

    class YycsOpPluginSubmitValidator extends AbstractValidator {
        @Override
        public void validate() {
            String operateKey = this.getOperateKey();
            if (StringUtils.equals("submit", operateKey)) {
                final ExtendedDataEntity[] extendedDataEntities = getDataEntities();
                for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
                    DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                    DynamicObjectCollection entryentity = dataEntity.getDynamicObjectCollection("yrpg_entryentity");
                    for (DynamicObject item : entryentity) {
                        DynamicObject ssdwk = item.getDynamicObject("yrpg_ssdwk");
                        if (ssdwk == null || "".equals(ssdwk)) continue;
                        String yztype = ssdwk.getString("yrpg_yztype");
                        // Types "0" or "2" set "yrpg_fddbr" to 0 and stop the scan; other types
                        // set 1 until a match appears, so rows "1","2" end at 0. A bill whose rows
                        // all lack a unit leaves the field as it is.
                        if ("0".equals(yztype) || "2".equals(yztype)) {
                            dataEntity.set("yrpg_fddbr", 0);
                            break;
                        } else {
                            dataEntity.set("yrpg_fddbr", 1);
                        }
                    }
                }
            }
        }
    }
}
