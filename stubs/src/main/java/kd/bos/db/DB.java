// Stand-in for the platform's SQL access: one H2 in-memory database per route, the "sys" one holding t_bas_filepathmapping.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.algo.DataSet;

public class DB {
    private static boolean sysReady;

    private static synchronized Connection connect(DBRoute route) throws SQLException {
        Connection conn = DriverManager.getConnection("jdbc:h2:mem:" + route.getRouteKey() + ";DB_CLOSE_DELAY=-1");
        if (!sysReady && "sys".equals(route.getRouteKey())) {
            try (PreparedStatement ps = conn.prepareStatement(
                    "create table if not exists t_bas_filepathmapping (FFILEID varchar, FPATH varchar)")) {
                ps.execute();
            }
            sysReady = true;
        }
        return conn;
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    /** Runs the query and returns all its rows. */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        // Unlike the platform, which runs SQL on the database configured for the route, this stub
        // runs it on an H2 in-memory database named by the route key.
        try (Connection conn = connect(route); PreparedStatement ps = prepare(conn, sql, params);
             ResultSet rs = ps.executeQuery()) {
            return new DataSet(rs);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Runs an update and returns the number of rows it changed. */
    public static int update(DBRoute route, String sql, Object[] params) {
        try (Connection conn = connect(route); PreparedStatement ps = prepare(conn, sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
