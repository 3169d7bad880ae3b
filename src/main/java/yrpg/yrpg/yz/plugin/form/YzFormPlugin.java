/*
 * Keeps the text field yrpg_companycopy in step with the yrpg_company reference. When the company
 * changes, the name of the newly chosen company is written into the copy. Changes to other
 * properties are ignored.
 */
package yrpg.yrpg.yz.plugin.form;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.ksql.util.StringUtil;

public class YzFormPlugin extends AbstractFormPlugin {
    @Override
    public void propertyChanged(PropertyChangedArgs e) {

        IDataEntityProperty property = e.getProperty();
        String name = property.getName();
        if (StringUtil.equals(name,"yrpg_company")){
            ChangeData[] changeSet = e.getChangeSet();
            for (ChangeData changeData : changeSet) {
                DynamicObject newValue = (DynamicObject) changeData.getNewValue();
                // Clearing the company clears yrpg_companycopy too.
                if (newValue == null) {
                    this.getModel().setValue("yrpg_companycopy", null);
                    continue;
                }
                // The name is read straight from the referenced object carried in the change, with
                // no further query.
                String nameNew = newValue.getString("name");
                this.getModel().setValue("yrpg_companycopy",nameNew);
            }
        }
    }
}
