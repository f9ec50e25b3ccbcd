/*
 * Holds the fixed queries the row classes use. Each constant keeps its SQL text and prepares a new
 * statement whenever it is asked, because readList closes the statement it is given.
 */
package com.elrador.db;

import java.sql.PreparedStatement;

public enum SQL
{
    GET_WATCHED_FOLDER_INFO_BY_ID("SELECT * FROM watched_folder_info WHERE id = ?"),
    GET_WATCHED_FOLDER_INFO_BY_FOLDER_ID("SELECT * FROM watched_folder_info WHERE folder_id = ?"),
    GET_WATCHED_FOLDER_INFO_BY_CACHE_PATH("SELECT * FROM watched_folder_info WHERE cache_path = ?"),
    GET_ALL_WATCHED_FOLDERS("SELECT * FROM watched_folder_info ORDER BY id"),
    /**
     * The column itself is the boolean condition.
     */
    GET_WATCHED_FOLDERS_PENDING_CANCEL(
            "SELECT * FROM watched_folder_info WHERE pending_cancel ORDER BY id"),
    GET_ALL_WATCHED_FOLDER_PATHS("SELECT cache_path FROM watched_folder_info ORDER BY id"),
    GET_REMOTE_FILE_BY_PATH("SELECT * FROM remote_file WHERE physical_path = ?");

    private final String sql;

    private SQL(String sql)
    {
        this.sql = sql;
    }

    /**
     * Returns null when preparing fails.
     */
    public PreparedStatement prepared()
    {
        return DBServer.getInstance().prepare(sql);
    }
}
