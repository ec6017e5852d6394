/*
 * Provides a process-wide SQLite lookup from kuten strings to the integer values in the map
 * table's uc column, backed by a database file bundled as an asset. getInstance copies the asset
 * into the app's databases directory if it is absent, opens it, and caches the instance. Later
 * calls return the cached instance and ignore their context. If the copy throws, null is returned
 * and nothing is cached, so the next call tries again.
 */
package com.talbeza.android.nfbookreader.aozora;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.talbeza.android.ibunko.IBunkoDB;
import com.talbeza.android.ibunko.IBunkoDB.TableType;

import java.io.IOException;
import java.util.ArrayList;

public class JISX0213UnicodeDB extends IBunkoDB {
    private static JISX0213UnicodeDB instance = null;
    private JISX0213UnicodeDB(Context context) {
        super(context, "uc0213.db");
    }

    public static JISX0213UnicodeDB getInstance(Context context) {
        if (instance != null)
            return instance;

        String destName = "uc0213.db";
        JISX0213UnicodeDB dbInstance;

        String destPath =
            "/data/data/" + context.getPackageName() + "/databases/" + destName;
        try {
            copyAssetIfMissing(context, destName, destPath);
            dbInstance = new JISX0213UnicodeDB(context);
            instance = dbInstance;
            return dbInstance;
        } catch (IOException e) {
            dbInstance = null;
        }
        return dbInstance;
    }

    /**
     * Each matching row adds its uc as an Integer in cursor order; an unknown kuten yields an
     * empty list.
     */
    public final ArrayList findUnicodesByKuten(String kuten) {
        ArrayList ret = new ArrayList();
        query(
            "select uc from map where kuten=?",
            new QueryListener() {
                @SuppressWarnings("unchecked")
                public boolean readRow(ArrayList lst, Cursor cursor) {
                    ((ArrayList)lst).add(cursor.getInt(0));
                    return true;
                }
            },
            ret,
            kuten
        );
        return ret;
    }

    public static class Map {}

    public interface MapColumns extends BaseColumns {}

    /**
     * Table names are rendered in lower case, so MAP becomes "map", matching the SQL used above.
     */
    public enum Table implements TableType {
        MAP;
        @Override
        public final String toString() {
            return name().toLowerCase();
        }
    }
}
