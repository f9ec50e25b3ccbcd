package com.elrador.db;

import java.sql.PreparedStatement;
import java.util.List;

/**
 * A database row with a generated ID: 0 until it is inserted, the generated key afterwards.
 */
public abstract class IdentifiableDatabaseObject
{
    private long id;

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public boolean insert()
    {
        return DBServer.getInstance().insert(this);
    }

    public boolean update()
    {
        return DBServer.getInstance().update(this);
    }

    /**
     * Inserts a new object, updates a stored one.
     */
    public boolean save()
    {
        return getId() == 0 ? insert() : update();
    }

    public boolean delete()
    {
        return DBServer.getInstance().delete(this);
    }

    protected static Object read(Class<?> type, PreparedStatement statement, String error,
            Object... params)
    {
        return DBServer.getInstance().read(type, statement, error, params);
    }

    protected static List<?> readList(Class<?> type, PreparedStatement statement, String error,
            Object... params)
    {
        return DBServer.getInstance().readList(type, statement, error, params);
    }
}
