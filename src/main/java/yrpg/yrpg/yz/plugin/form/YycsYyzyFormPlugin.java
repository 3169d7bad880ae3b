/*
 * Narrows the yrpg_yyzy lookup to yrpg_commissioner entries with status C that are enabled. The
 * plugin registers itself on the yrpg_yyzy basedata edit. Before the F7 list opens, it queries the
 * numbers of the matching commissioners and adds them to the list as an in filter.
 */
package yrpg.yrpg.yz.plugin.form;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class YycsYyzyFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener{

    @Override
    public void registerListener(EventObject e) {

        BasedataEdit yyzyEdit = this.getView().getControl("yrpg_yyzy");
        yyzyEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {

        String name = beforeF7SelectEvent.getProperty().getName();

        // The event is raised per property, so the lookups of other fields pass through without
        // this filter.
        if (StringUtils.equals("yrpg_yyzy",name)){
            DynamicObjectCollection commissioner = QueryServiceHelper.query("yrpg_commissioner", "number",
                    new QFilter[]{new QFilter("status", "=","C").and("enable","=","1")});

            List<String> numbers = commissioner.stream()
                    .map(commissionerRow  -> commissionerRow.getString("number"))
                    .collect(Collectors.toList());
            ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            listShowParameter.setF7Style(3);
            // Rows are matched on the number field alone, so the lookup's entries and the
            // commissioner records must share number values.
            QFilter numberFilter = new QFilter("number", "in", numbers);
            beforeF7SelectEvent.addCustomQFilter(numberFilter);
        }
    }
}
