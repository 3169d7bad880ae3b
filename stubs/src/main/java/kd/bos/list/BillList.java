// Stand-in for the platform's bill list: refresh lists the entity's bills through the filter; clickRow is the client's row click.
package kd.bos.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BillList extends Control {
    private final String entityName;
    private final List<ListRowClickListener> listeners = new ArrayList<>();
    private FilterParameter filterParameter = new FilterParameter();
    private List<DynamicObject> rows = new ArrayList<>();

    public BillList(String key, IFormView view, String entityName) {
        super(key, view);
        this.entityName = entityName;
    }

    public void addListRowClickListener(ListRowClickListener listener) {
        listeners.add(listener);
    }

    public void setFilterParameter(FilterParameter filterParameter) {
        this.filterParameter = filterParameter;
    }

    public void refresh() {
        rows = Arrays.asList(BusinessDataServiceHelper.load(entityName, null, new QFilter[]{filterParameter.getFilter()}));
    }

    /** The rows the client is shown since the last refresh. */
    public List<DynamicObject> getRows() {
        return rows;
    }

    public void clickRow(Object pk) {
        for (ListRowClickListener listener : listeners) {
            listener.listRowClick(new ListRowClickEvent(this, new ListSelectedRow(pk)));
        }
    }
}
