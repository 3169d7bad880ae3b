// Stand-in for the platform's data object: the values of one entity type, each kept in its field's type.
package kd.bos.dataentity.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** Either fastjson writes it as its fields by name; a reference as the referenced object with its "id". */
public class DynamicObject implements com.alibaba.fastjson.JSONAware, com.huawei.shade.com.alibaba.fastjson.JSONAware {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (DynamicProperty p : type.getProperties().values()) {
            values.put(p.getName(), p.getEntryType() != null ? new DynamicObjectCollection(p.getEntryType()) : p.defaultValue());
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object get(String key) {
        type.getProperty(key);
        return values.get(key);
    }

    /** A text or combo field keeps the value as given, as the platform's data object does; the model and a save convert it. */
    public void set(String key, Object value) {
        DynamicProperty p = type.getProperty(key);
        values.put(key, value != null && ("text".equals(p.getType()) || "combo".equals(p.getType())) ? value : p.convert(value));
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String key) {
        Object v = get(key);
        return v == null ? null : String.valueOf(v);
    }

    public long getLong(String key) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).longValue() : v == null || "".equals(v) ? 0L : Long.parseLong(v.toString());
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(get(key));
    }

    public BigDecimal getBigDecimal(String key) {
        Object v = get(key);
        return v == null || "".equals(v) ? BigDecimal.ZERO : v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) get(key);
    }

    @Override
    public String toJSONString() {
        return JSON.toJSONString(values, SerializerFeature.DisableCircularReferenceDetect);
    }

    @Override
    public String toString() {
        return type.getName() + toJSONString();
    }
}
