/*
 * Callback through which a caller hands database work the SQLiteDatabase of an open write
 * transaction.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.database.sqlite.SQLiteDatabase;

/**
 * Work run inside one write transaction; returns an MGContentsManager$UpdateDbResult code.
 */
public interface MGDatabaseManager$WriteTransactinableRunner
{
    int run(SQLiteDatabase db);
}
