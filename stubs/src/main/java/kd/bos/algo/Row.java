// Stand-in for the platform's data set row: its values by column name, case-insensitive.
package kd.bos.algo;

import java.util.Map;

public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String column) {
        Object v = values.get(column.toUpperCase());
        return v == null ? null : String.valueOf(v);
    }
}
