/*
 * Opens one JDBC connection to an H2 file database on first use and maps objects to rows by
 * reflection. Queries come in as statements made by prepare(). readList binds the parameters, runs
 * the query and fills a new object per row through setters matched to the column labels. insert,
 * update and delete build their SQL from columns() and table(). The methods that use the
 * connection are synchronized on the one instance, so the connection is used by one thread at a
 * time. SQL failures are logged and returned as null, an empty list or false.
 */
package com.elrador.db;

import com.elrador.configuration.AppSettings;

import java.io.File;
import java.io.InputStream;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.persist.annotations.NoColumn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The embedded H2 database in the config directory. Objects map to the table named after their
 * class (WatchedFolderInfo to watched_folder_info) and to the columns named after their getters,
 * less the @NoColumn ones.
 */
public class DBServer
{
    private static Log log = LogFactory.getLog(DBServer.class);

    private static DBServer instance;

    private Connection connection;

    private DBServer() throws Exception
    {
        File db = new File(AppSettings.getConfigDirectory(), "elrador");
        // The database files sit under the config directory, with "elrador" as their base name.
        connection = DriverManager.getConnection("jdbc:h2:" + db.getAbsolutePath());
        try (InputStream schema = DBServer.class.getResourceAsStream("schema.sql");
             Statement statement = connection.createStatement())
        {
            // The whole schema script runs as one statement on every start, so it must succeed
            // against tables that already exist; if it throws, getInstance fails.
            statement.execute(new String(schema.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static synchronized DBServer getInstance()
    {
        // Created lazily; a failed open leaves instance null, so the next call tries again.
        if (instance == null)
        {
            try
            {
                instance = new DBServer();
            }
            catch (Exception e)
            {
                throw new IllegalStateException("Could not open the database", e);
            }
        }
        return instance;
    }

    public synchronized PreparedStatement prepare(String sql)
    {
        try
        {
            // Every statement asks for generated keys so that insert can read the new id; queries
            // are unaffected.
            return connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        }
        catch (SQLException e)
        {
            log.error("Could not prepare " + sql, e);
            return null;
        }
    }

    /**
     * The first row, or null when there is none or the query fails.
     */
    public Object read(Class<?> type, PreparedStatement statement, String error, Object... params)
    {
        List<?> list = readList(type, statement, error, params);
        // One row gives that object; two rows give the first, in the query's order, e.g. the
        // lowest id for an ORDER BY id query.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * For String.class the first column of each row, else objects filled through the setters
     * that match the column names, case and underscores ignored. Empty when the query fails.
     */
    public synchronized List<?> readList(Class<?> type, PreparedStatement statement, String error,
            Object... params)
    {
        List<Object> list = new ArrayList<Object>();
        // The try closes the caller's statement, so each prepared statement serves one call;
        // SQL.prepared() makes a new one each time.
        try (PreparedStatement ps = statement)
        {
            bind(ps, params);
            ResultSet rs = ps.executeQuery();
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next())
            {
                // A query such as GET_ALL_WATCHED_FOLDER_PATHS selects one column, so each row
                // yields its first column as a String.
                if (type == String.class)
                {
                    list.add(rs.getString(1));
                    continue;
                }
                // The type needs a no-argument constructor, and every column needs a setter, or
                // the whole read ends empty.
                Object object = type.getDeclaredConstructor().newInstance();
                for (int i = 1; i <= meta.getColumnCount(); i++)
                {
                    // A label such as PHYSICAL_PATH becomes "setPHYSICALPATH", which matches
                    // setPhysicalPath because findSetter ignores case.
                    Method setter = findSetter(type, meta.getColumnLabel(i));
                    // wrap() turns a primitive parameter into its boxed class, e.g. long into
                    // Long, so getObject converts the column to a class it can return.
                    Class<?> valueType = MethodType.methodType(setter.getParameterTypes()[0]).wrap()
                            .returnType();
                    Object value = rs.getObject(i, valueType);
                    // SQL NULL leaves the field at its initial value; null can't be passed to a
                    // primitive setter anyway.
                    if (value != null)
                    {
                        setter.invoke(object, value);
                    }
                }
                list.add(object);
            }
        }
        catch (Exception e)
        {
            log.error(error, e);
            // Rows read before the failure are dropped, so a failed query looks the same as one
            // with no rows.
            list.clear();
        }
        return list;
    }

    public synchronized boolean insert(IdentifiableDatabaseObject object)
    {
        Map<String, Object> columns = columns(object);
        // For a RemoteFile this yields "INSERT INTO remote_file (physical_path,
        // extended_attributes_internal) VALUES (?, ?)"; the LinkedHashMap keeps keys and values in
        // the same order.
        String sql = "INSERT INTO " + table(object) + " (" + String.join(", ", columns.keySet())
                + ") VALUES (" + "?, ".repeat(columns.size() - 1) + "?)";
        try (PreparedStatement ps = prepare(sql))
        {
            bind(ps, columns.values().toArray());
            ps.executeUpdate();
            // The id column must be generated by the database; its first key becomes the object's
            // id, so a later save() updates instead of inserting.
            ResultSet keys = ps.getGeneratedKeys();
            keys.next();
            object.setId(keys.getLong(1));
            return true;
        }
        catch (Exception e)
        {
            log.error("Could not insert into " + table(object), e);
            return false;
        }
    }

    public synchronized boolean update(IdentifiableDatabaseObject object)
    {
        Map<String, Object> columns = columns(object);
        // For a RemoteFile: "UPDATE remote_file SET physical_path = ?,
        // extended_attributes_internal = ? WHERE id = ?"; the id is appended last to fill the
        // WHERE placeholder.
        String sql = "UPDATE " + table(object) + " SET " + String.join(" = ?, ", columns.keySet())
                + " = ? WHERE id = ?";
        List<Object> values = new ArrayList<Object>(columns.values());
        values.add(object.getId());
        return execute(sql, values.toArray());
    }

    public synchronized boolean delete(IdentifiableDatabaseObject object)
    {
        return execute("DELETE FROM " + table(object) + " WHERE id = ?", object.getId());
    }

    private boolean execute(String sql, Object... params)
    {
        try (PreparedStatement ps = prepare(sql))
        {
            bind(ps, params);
            // True only when a row changed, so updating or deleting an id that isn't stored
            // returns false.
            return ps.executeUpdate() > 0;
        }
        catch (Exception e)
        {
            log.error("Could not run " + sql, e);
            return false;
        }
    }

    private static void bind(PreparedStatement ps, Object... params) throws SQLException
    {
        for (int i = 0; i < params.length; i++)
        {
            // JDBC parameter indexes start at 1.
            ps.setObject(i + 1, params[i]);
        }
    }

    private static Method findSetter(Class<?> type, String column) throws NoSuchMethodException
    {
        // The first public method with a matching name and one parameter wins, including inherited
        // ones such as setId.
        String name = "set" + column.replace("_", "");
        for (Method method : type.getMethods())
        {
            if (method.getName().equalsIgnoreCase(name) && method.getParameterCount() == 1)
            {
                return method;
            }
        }
        throw new NoSuchMethodException(type.getName() + " has no setter for " + column);
    }

    /**
     * Column name to value, from the instance getters less getId, getClass and the @NoColumn ones.
     */
    private static Map<String, Object> columns(IdentifiableDatabaseObject object)
    {
        Map<String, Object> columns = new LinkedHashMap<String, Object>();
        for (Method method : object.getClass().getMethods())
        {
            String name = method.getName();
            // Only public instance getters with no arguments count; the is-methods of a class are
            // never columns.
            if (name.startsWith("get") && method.getParameterCount() == 0 && !name.equals("getId")
                    && !Modifier.isStatic(method.getModifiers())
                    && !name.equals("getClass") && !method.isAnnotationPresent(NoColumn.class))
            {
                try
                {
                    // "getPhysicalPath" loses "get" and becomes "physical_path".
                    columns.put(snakeCase(name.substring(3)), method.invoke(object));
                }
                catch (Exception e)
                {
                    throw new IllegalStateException("Could not read " + name, e);
                }
            }
        }
        return columns;
    }

    private static String table(IdentifiableDatabaseObject object)
    {
        return snakeCase(object.getClass().getSimpleName());
    }

    private static String snakeCase(String name)
    {
        // "WatchedFolderInfo" becomes "Watched_Folder_Info", then "watched_folder_info"; a run of
        // capitals stays together, so "URLPath" gives "urlpath".
        return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
    }
}
