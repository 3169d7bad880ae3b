// Stand-in for the platform's field of an entity type: converts a value to the field's type.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final String type;
    private final DynamicObjectType entryType;

    public DynamicProperty(String name, String type, DynamicObjectType entryType) {
        this.name = name;
        this.type = type;
        this.entryType = entryType;
    }

    @Override
    public String getName() {
        return name;
    }

    /** text, combo, checkbox, integer, decimal, date, long, ref:ENTITY or entry. */
    public String getType() {
        return type;
    }

    public DynamicObjectType getEntryType() {
        return entryType;
    }

    public boolean isRef() {
        return type.startsWith("ref:");
    }

    public String getRefEntity() {
        return type.substring(4);
    }

    public Object defaultValue() {
        return convert(null);
    }

    /** The value as the platform stores it in a field of this type. */
    public Object convert(Object v) {
        String s = v == null ? "" : String.valueOf(v).trim();
        switch (type) {
            case "text":
            case "combo":
                return v == null ? "" : String.valueOf(v);
            case "checkbox":
                return v instanceof Boolean ? v : "1".equals(s) || "true".equalsIgnoreCase(s);
            case "integer":
                return v instanceof Number ? ((Number) v).intValue() : s.isEmpty() ? 0 : new BigDecimal(s).intValue();
            case "long":
                return v instanceof Number ? ((Number) v).longValue() : s.isEmpty() ? 0L : Long.parseLong(s);
            case "decimal":
                return v instanceof BigDecimal ? v : s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
            case "date":
                return v instanceof Number ? new Date(((Number) v).longValue()) : v;
            default:
                if (isRef()) {
                    if (v == null || v instanceof DynamicObject) {
                        return v;
                    }
                    Object pk = v instanceof Map ? ((Map<?, ?>) v).get("id") : v;
                    return BusinessDataServiceHelper.loadSingle(pk, getRefEntity());
                }
                throw new IllegalArgumentException("字段不能直接赋值: " + name);
        }
    }
}
