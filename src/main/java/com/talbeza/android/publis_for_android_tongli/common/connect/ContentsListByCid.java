/*
 * Fetches the contents list for a set of CIDs on a low-priority background thread and reports the
 * outcome to a listener. On an auth error (-5), it re-authenticates with the stored account and
 * password and refetches, up to a limit tracked in retryCount. After that limit, or on unknown
 * codes, it reports fixed error codes instead. A null response is treated as "L08" before the code
 * is parsed.
 */
package com.talbeza.android.publis_for_android_tongli.common.connect;

import android.content.Context;

import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager$MGResponse;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager$GetContentsListConnectionListener;
import com.talbeza.android.publis_for_android_tongli.common.SLIM;
import com.talbeza.android.publis_for_android_tongli.common.SLIM_CONFIG;

import java.util.List;

public class ContentsListByCid {

	private static final String path = SLIM.buildUrl("contents/list_by_cid");

    /** 認証エラーが発生した時、再度認証を行った回数をカウントする */
    volatile int retryCount = 0;
    final String cid;
    final Context context;
    final MGAccountManager accountManager;

    public ContentsListByCid(Context context, MGAccountManager accountManager, String cid) {
        this.context = context;
        this.accountManager = accountManager;
        this.cid = cid;
    }

	/** 指定されたCIDのコンテンツ一覧を取得する(非同期)
	 * @param cidArray 取得対象のCID一覧
	 * @param listener 結果を受け取るリスナ
     */
	public final void fetchContentsList(final List cidArray, final MGTaskManager$GetContentsListConnectionListener listener) {
		// Each call, including each refetch after re-authentication, runs on a new thread, so the
		// listener is called off the caller's thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
                MGConnectionManager$MGResponse response = ConnectV1Contents.buildContentsUrl(
 						context, null, "APP_ID_PLACEHOLDER", "1.2.0",
 						MGConnectionManager.V1_CONTENTS_URL, SLIM_CONFIG.CONTENT_FORMATS, null, null, cidArray);
 				// A missing response is turned into "L08" so that it is parsed like any other
 				// failure code.
 				if(response == null) {
 					response = new MGConnectionManager$MGResponse();
 					response.resultCode = "L08";
 				}
                int resultCode;
                resultCode = MGConnectionManager.parseResultCode(response.resultCode);
                // These codes pass the body and raw result string through and reset retryCount; a
                // null listener just drops the result.
                switch(resultCode) {
                    case -24:
                    case -17:
                    case 0:
                    case 3:
                        retryCount = 0;
                        if (listener != null) {
                            listener.onContentsListResult(resultCode, response.body, response.resultCode);
                        }
                        break;

                    case -5:
                        // Tracing from retryCount 0, the first four -5 results each
                        // re-authenticate (the count goes 1, 2, 3, 4) and the fifth reports -5
                        // with "L06". The count is not reset there, so later -5 results report at
                        // once until a success resets it.
                        if (retryCount > 3) {
                            // 再認証が一定数以上失敗したので、認証エラーを返す
                            if (listener != null) {
                                listener.onContentsListResult(-5, null, "L06");
                            }
                        } else {
                            retryCount += 1;
                            // 再認証を行う
                            accountManager.authenticate(accountManager.getAccount(),
                                             accountManager.getPassword(),
                                    new MGAccountManager.AccountManagerAuthListener() {
                                @Override
                                public final void onAuthFinished(boolean success, int resultCode, String resultString) {
                                    // A successful re-authentication starts a new fetch thread and
                                    // keeps retryCount, so repeated -5 results still reach the
                                    // limit.
                                    if(success) {
                                        // 認証成功したので、認証が必要だった処理を再び行う
                                        fetchContentsList(cidArray, listener);
                                    } else {
                                        // A failed re-authentication reports the auth code and
                                        // string unchanged.
                                        if(listener != null) {
                                            listener.onContentsListResult(resultCode, null, resultString);
                                        }
                                    }
                                }
                                @Override
                                public final boolean onAuthError(int resultCode, String resultString) {
                                    return false;
                                }
                            });
                        }
                        break;

                    default:
                        // Any unlisted code, including parse results for unknown strings, is
                        // reported as -1 with "L08".
                        retryCount = 0;
                        if (listener != null) {
                            listener.onContentsListResult(-1, null, "L08");
                        }
                        break;
                }
			}
		});
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}
}
