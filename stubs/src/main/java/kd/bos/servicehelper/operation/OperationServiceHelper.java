// Stand-in for the platform's operation service: runs the entity's operation plug-ins around the save.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.validate.AbstractValidator;

import standin.Meta;

public class OperationServiceHelper {

    /**
     * Returns nothing, unlike the platform's executeOperate, which returns an OperationResult.
     */
    public static void executeOperate(String operationKey, String entityName, DynamicObject[] dataEntities, OperateOption option) {
        List<String> classes = Meta.entity(entityName).getOperations().getOrDefault(operationKey, Collections.<String>emptyList());
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        for (String className : classes) {
            plugins.add(Meta.<AbstractOperationServicePlugIn>plugin(className));
        }
        ExtendedDataEntity[] extended = new ExtendedDataEntity[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            extended[i] = new ExtendedDataEntity(dataEntities[i]);
        }
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.onPreparePropertys(new PreparePropertysEventArgs());
            AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
            plugin.onAddValidators(validators);
            for (AbstractValidator validator : validators.getValidators()) {
                validator.initialize(operationKey, extended);
                validator.validate();
            }
        }
        SaveServiceHelper.save(dataEntities);
        // Only afterExecuteOperationTransaction follows the save; the platform's
        // beforeExecuteOperationTransaction, beginOperationTransaction and endOperationTransaction
        // are never raised here.
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.afterExecuteOperationTransaction(new AfterOperationArgs(operationKey, dataEntities));
        }
    }
}
