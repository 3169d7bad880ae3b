/*
 * Narrows the base-data picker of field "yrpg_yyzy" to records whose number belongs to an enabled,
 * status-C commissioner. The commissioner numbers are queried each time the picker opens and are
 * passed as an "in" filter.
 */
package yrpg.yrpg.yz.plugin.modle;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class YycsYyzyMobFormPlugin extends AbstractMobFormPlugin implements BeforeF7SelectListener {
    @Override
    public void registerListener(EventObject e) {
        BasedataEdit yyzyEdit = this.getView().getControl("yrpg_yyzy");
        yyzyEdit.addBeforeF7SelectListener(this);
    }


    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent){
        String name = beforeF7SelectEvent.getProperty().getName();
        if(StringUtils.equals("yrpg_yyzy",name)){
            // Only the "number" column is fetched, for rows with status "C" and enable "1".
            DynamicObjectCollection commissioner = QueryServiceHelper.query("yrpg_commissioner", "number", new QFilter[]{new QFilter("status", "=", "C").and("enable", "=", "1")});
            List<String> numbers = commissioner.stream().map(row -> {
                return row.getString("number");
            }).collect(Collectors.toList());
            // The filter is added to the picker's own filters rather than replacing them.
            QFilter numberFilter = new QFilter("number","in",numbers);
            beforeF7SelectEvent.addCustomQFilter(numberFilter);
        }
    }
}
