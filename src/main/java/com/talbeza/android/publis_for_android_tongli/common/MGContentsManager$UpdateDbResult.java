/*
 * Result codes for a database update, with conversions to and from their position in declaration
 * order so a result can be passed as an int.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.util.Log;

enum MGContentsManager$UpdateDbResult {
    RESULT_OK,
    RESULT_CONTENT_EMPTY,
    RESULT_NG,
    RESULT_CANCEL;

    /**
     * Returns the declaration index, RESULT_OK 0 through RESULT_CANCEL 3; null matches nothing and
     * gives -1. Reordering the constants changes every code.
     */
    static int getIntegerValue(MGContentsManager$UpdateDbResult result)
    {
        MGContentsManager$UpdateDbResult resultTypes[] = MGContentsManager$UpdateDbResult.values();
        for (int index=0; index < resultTypes.length; index++){
            if (resultTypes[index] == result){
                return index;
            }
        }

        Log.e("PUBLIS", "MGContentsManager:UpdateDbResult getIntegerValue failed input=" + result);
        return -1;
    }

    /**
     * Overloads the enum's built-in valueOf(String); an index outside 0..3, such as 4 or -1, is
     * logged and mapped to RESULT_NG rather than throwing.
     */
    static MGContentsManager$UpdateDbResult valueOf(int value)
    {
        MGContentsManager$UpdateDbResult resultTypes[] = MGContentsManager$UpdateDbResult.values();
        if (value >= 0 && value < resultTypes.length){
            return resultTypes[value];
        }

        Log.e("PUBLIS", "MGContentsManager:UpdateDbResult valueOf failed input=" + value);
        return RESULT_NG;
    }
}
