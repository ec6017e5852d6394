/*
 * Immutable value that SyncManager passes to the observers of one sync type: a State telling
 * whether the run began or finished, a Result, and the server response if there is one.
 */
package com.talbeza.android.publis_for_android_tongli.sync;

import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager$MGResponse;

/**
 * 同期の通知データ。SyncManagerが同期種別ごとのObserverへ渡す。
 * SYNC_STARTは開始時（実行中の種別への要求ならRESULT_NG_ALREDY_STATED）、SYNC_ENDは結果と共に通知する。
 */
public class SyncNotifyData {

    public enum State {
        SYNC_START,
        SYNC_END
    }

    /** 先頭からSyncTargetBase.Resultと同じ並び（SyncManagerが序数で変換する） */
    public enum Result {
        RESULT_OK,
        RESULT_OK_NOUPDATE,
        /**
         * Spelled differently from SyncTargetBase.Result.RESULT_NG_BAD_CONDITION, so only the
         * position links the two constants.
         */
        RESULT_NG,
        RESULT_NG_BADCONDITION,
        RESULT_NG_WITH_NETWORK,
        RESULT_NG_WITH_DATABASE,
        /**
         * Has no counterpart in SyncTargetBase.Result, so it must stay last for the ordinal
         * mapping to hold.
         */
        RESULT_NG_ALREDY_STATED
    }

    public final State state;
    public final Result result;
    /** サーバの応答（ない場合はnull） */
    public final MGConnectionManager$MGResponse response;

    SyncNotifyData(State state, Result result, MGConnectionManager$MGResponse response) {
        this.state = state;
        this.result = result;
        this.response = response;
    }
}
