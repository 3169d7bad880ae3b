// Stand-in for the platform's entity type: its name and its fields, an "id" first.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObjectType {
    private final String name;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
        addProperty(new DynamicProperty("id", "long", null));
    }

    public String getName() {
        return name;
    }

    public void addProperty(DynamicProperty property) {
        properties.put(property.getName(), property);
    }

    public Map<String, DynamicProperty> getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String key) {
        DynamicProperty property = properties.get(key);
        if (property == null) {
            throw new IllegalArgumentException("实体" + name + "不存在属性: " + key);
        }
        return property;
    }

    /** The entry of this type that holds the field, or null when the field is on this type. */
    public DynamicProperty findEntryOf(String key) {
        if (properties.containsKey(key)) {
            return null;
        }
        for (DynamicProperty p : properties.values()) {
            if (p.getEntryType() != null && p.getEntryType().getProperties().containsKey(key)) {
                return p;
            }
        }
        throw new IllegalArgumentException("实体" + name + "不存在属性: " + key);
    }
}
