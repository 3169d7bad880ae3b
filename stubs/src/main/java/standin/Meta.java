// Stand-in host's reader of the project's metadata file (metadata.json on the class path): entity types and forms.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;

public final class Meta {
    private static final JSONObject ROOT = read();
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    private Meta() {
    }

    private static JSONObject read() {
        InputStream in = Meta.class.getResourceAsStream("/metadata.json");
        if (in == null) {
            throw new IllegalStateException("metadata.json is not on the class path");
        }
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            return JSON.parseObject(scanner.useDelimiter("\\A").next(), Feature.OrderedField);
        }
    }

    public static synchronized MainEntityType entity(String name) {
        MainEntityType type = TYPES.get(name);
        if (type == null) {
            JSONObject def = ROOT.getJSONObject("entities").getJSONObject(name);
            if (def == null) {
                throw new IllegalArgumentException("实体不存在: " + name);
            }
            type = new MainEntityType(name, def.getString("app"));
            addFields(type, def.getJSONObject("fields"));
            JSONObject ops = def.getJSONObject("ops");
            if (ops != null) {
                for (String op : ops.keySet()) {
                    type.getOperations().put(op, ops.getJSONArray(op).toJavaList(String.class));
                }
            }
            TYPES.put(name, type);
        }
        return type;
    }

    private static void addFields(DynamicObjectType type, JSONObject fields) {
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            if (field.getValue() instanceof JSONObject) {
                DynamicObjectType entry = new DynamicObjectType(field.getKey());
                addFields(entry, (JSONObject) field.getValue());
                type.addProperty(new DynamicProperty(field.getKey(), "entry", entry));
            } else {
                type.addProperty(new DynamicProperty(field.getKey(), (String) field.getValue(), null));
            }
        }
    }

    /** Creates a plug-in that the metadata names by its class. */
    @SuppressWarnings("unchecked")
    public static <T> T plugin(String className) {
        try {
            return (T) Class.forName(className).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("插件无法创建: " + className, e);
        }
    }

    /** A form: its entity, its plug-in classes in order and the controls that are not fields. */
    public static JSONObject form(String formId) {
        JSONObject form = ROOT.getJSONObject("forms").getJSONObject(formId);
        if (form == null) {
            throw new IllegalArgumentException("表单不存在: " + formId);
        }
        return form;
    }
}
