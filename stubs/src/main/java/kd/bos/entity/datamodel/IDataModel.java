// Stand-in for the platform's data model of an open form: setValue converts the value and fires propertyChanged on every plug-in.
package kd.bos.entity.datamodel;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class IDataModel {
    private final DynamicObject dataEntity;
    private final List<AbstractFormPlugin> plugins;

    public IDataModel(DynamicObject dataEntity, List<AbstractFormPlugin> plugins) {
        this.dataEntity = dataEntity;
        this.plugins = plugins;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    /** The object holding the field: the bill, or the entry's row. */
    private DynamicObject holder(String key, int row) {
        DynamicProperty entry = dataEntity.getDataEntityType().findEntryOf(key);
        return entry == null ? dataEntity : getEntryEntity(entry.getName()).get(row);
    }

    public Object getValue(String key) {
        return getValue(key, 0);
    }

    public Object getValue(String key, int row) {
        return holder(key, row).get(key);
    }

    public void setValue(String key, Object value) {
        setValue(key, value, 0);
    }

    public void setValue(String key, Object value, int row) {
        DynamicObject holder = holder(key, row);
        DynamicProperty property = holder.getDataEntityType().getProperty(key);
        holder.set(key, property.convert(value));
        PropertyChangedArgs args = new PropertyChangedArgs(property, new ChangeData[]{new ChangeData(holder.get(key))});
        for (AbstractFormPlugin plugin : plugins) {
            plugin.propertyChanged(args);
        }
    }

    /** The client's new entry row; returns its index. */
    public int createNewEntryRow(String entryKey) {
        getEntryEntity(entryKey).addNew();
        return getEntryEntity(entryKey).size() - 1;
    }

    /** The client's deletion of an entry row; fires afterDeleteRow on every plug-in. */
    public void deleteEntryRow(String entryKey, int row) {
        getEntryEntity(entryKey).remove(row);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.afterDeleteRow(new AfterDeleteRowEventArgs());
        }
    }
}
