// Stand-in for the platform's main entity type: its app and its operations' plug-ins.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    private final String appId;
    private final Map<String, List<String>> operations = new LinkedHashMap<>();

    public MainEntityType(String name, String appId) {
        super(name);
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public Map<String, List<String>> getOperations() {
        return operations;
    }
}
