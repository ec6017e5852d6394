/*
 * Runs one contents-list update as a database write transaction and returns an integer result
 * code. `run` reads the package-private fields, which the caller must set first. It can clear
 * resume state and the item cache, then stores the JSON version as a preference, then registers
 * one index range through `ContentsListTool.addContentsListAndDeleteDbIfNecessary`.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

class ContentsListTool$1 implements MGDatabaseManager$WriteTransactinableRunner
{
	boolean clearDbFirst;
	ArrayList contentsList;
	int startIndex;
	int endIndex;
	boolean deleteDbIfNecessary;
	SimpleDateFormat dateFormat;
	SimpleDateFormat deliverDateFormat;
	String resolution;
	Pattern versionPattern;
	
	ContentsListTool contentsListTool;
	
	ContentsListTool$1()
	{
		super();
	}
	
	@Override
    public final int run(SQLiteDatabase userDb) {
        // The code starts as NG, so any exception before the end of the try returns failure.
        int resultCode = MGContentsManager$UpdateDbResult.getIntegerValue(MGContentsManager$UpdateDbResult.RESULT_NG);
        try {
              // Clearing the cache first makes every entry in this batch take the uncached branch,
              // so download state and dates come from the list data instead.
              if (clearDbFirst) {
                  contentsListTool.databaseManager.clearResumeTarget(userDb);
                  contentsListTool.itemCache.clear();
              }

              contentsListTool.databaseManager.setPreferenceAlias("LIST_JSONVER", contentsListTool.jsonVersion);

              ContentsListTool.addContentsListAndDeleteDbIfNecessary(contentsListTool, contentsList, startIndex, endIndex,
                      deleteDbIfNecessary, userDb, dateFormat, deliverDateFormat, resolution, versionPattern);
              // This is reached only if nothing above threw; on an exception the caller's open
              // transaction is never marked successful.
              userDb.setTransactionSuccessful();
              resultCode = MGContentsManager$UpdateDbResult.getIntegerValue(MGContentsManager$UpdateDbResult.RESULT_OK);
          } catch (SQLException exception) {
              exception.printStackTrace();
              Log.e("PUBLIS", "addContentsListNoDeleteDb SQLexception received" + exception);
              resultCode = MGContentsManager$UpdateDbResult.getIntegerValue(MGContentsManager$UpdateDbResult.RESULT_NG);
          } catch (Exception exception) {
              exception.printStackTrace();
              Log.e("PUBLIS", "addContentsListNoDeleteDb exception received" + exception);
              resultCode = MGContentsManager$UpdateDbResult.getIntegerValue(MGContentsManager$UpdateDbResult.RESULT_NG);
          }

          return resultCode;
      }
}
