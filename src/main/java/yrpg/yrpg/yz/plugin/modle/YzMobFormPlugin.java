package yrpg.yrpg.yz.plugin.modle;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.ksql.util.StringUtil;

public class YzMobFormPlugin extends AbstractMobFormPlugin {
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();
        String name=property.getName();
        // Keeps "yrpg_companycopy" as a plain-text copy of the chosen company's name, cleared with
        // the company. If the change set has several rows, the last row's name is the one that stays.
        if(StringUtil.equals(name,"yrpg_company")){
            ChangeData[] changeSet=e.getChangeSet();
            for (ChangeData changeData : changeSet){
                DynamicObject newValue= (DynamicObject)changeData.getNewValue();
                String nameNew=newValue==null?null:newValue.getString("name");
                this.getModel().setValue("yrpg_companycopy",nameNew);
            }

        }

    }
}
