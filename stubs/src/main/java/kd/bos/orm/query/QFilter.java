// Stand-in for the platform's query filter: =, in, like with %, joined by and / or from left to right.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{Boolean.TRUE, filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{Boolean.FALSE, filter});
        return this;
    }

    /** Whether a row (a map of field to value, a reference as its id) passes the filter. */
    public boolean test(Map<String, Object> row) {
        boolean result = matches(row);
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).test(row);
            result = (Boolean) nest[0] ? result && other : result || other;
        }
        return result;
    }

    private boolean matches(Map<String, Object> row) {
        if (!row.containsKey(property)) {
            throw new IllegalArgumentException("过滤字段不存在: " + property);
        }
        String field = key(row.get(property));
        switch (cp) {
            case "=":
                return field.equals(key(value));
            case "in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                for (Object v : values) {
                    if (field.equals(key(v))) {
                        return true;
                    }
                }
                return false;
            case "like":
                // Only % is a wildcard here; an underscore matches itself, whereas the SQL LIKE
                // the platform issues treats it as any one character.
                String regex = ("\\Q" + value + "\\E").replace("%", "\\E.*\\Q");
                return row.get(property) != null && Pattern.compile(regex, Pattern.DOTALL).matcher(field).matches();
            // Only =, in and like are evaluated; any other comparator throws, whereas the
            // platform's filter also accepts others such as > and !=.
            default:
                throw new IllegalArgumentException("不支持的比较符: " + cp);
        }
    }

    private static String key(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString()).stripTrailingZeros().toPlainString();
        }
        return v == null ? "" : String.valueOf(v);
    }
}
