// Stand-in for the platform's data set: the rows of a query, read at once.
package kd.bos.algo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSet {
    private final Iterator<Row> rows;

    public DataSet(ResultSet rs) throws SQLException {
        List<Row> list = new ArrayList<>();
        ResultSetMetaData md = rs.getMetaData();
        while (rs.next()) {
            Map<String, Object> values = new HashMap<>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                values.put(md.getColumnLabel(i).toUpperCase(), rs.getObject(i));
            }
            list.add(new Row(values));
        }
        rows = list.iterator();
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    public Row next() {
        return rows.next();
    }

    /** The rows were read at once, so there is nothing left to release. */
    public void close() {
    }
}
