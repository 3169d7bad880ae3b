// Stand-in for the platform's reference field editor; openF7 is the client opening its picker.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BasedataEdit extends Control {
    private final DynamicProperty property;
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public BasedataEdit(String key, IFormView view, DynamicProperty property) {
        super(key, view);
        this.property = property;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /** The rows the picker lists after the listeners' custom filters. */
    public List<DynamicObject> openF7() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, property, parameter);
        for (BeforeF7SelectListener listener : listeners) {
            listener.beforeF7Select(evt);
        }
        // Only the custom filters narrow the rows; settings listeners put on the show parameter,
        // such as a list filter, are ignored, unlike the platform's picker, which applies them.
        QFilter[] filters = evt.getCustomQFilters().toArray(new QFilter[0]);
        return Arrays.asList(BusinessDataServiceHelper.load(property.getRefEntity(), null, filters));
    }
}
