/*
 * Sends account requests to the store server (create, register, unregister, password reset, email
 * change, destroy, device list, plus activate, device-registered and update executors) on an
 * AsyncTask and reports each outcome to a ConnectionResultListener. Each request pairs a
 * RequestExector with an AccountAuthConnTask. doRequest runs in the background, builds the query
 * with buildRequestParams, calls MGConnectionManager.connectWithRetry and replaces the response's
 * httpStatus with the code from mapResultCode. onPostExecute sends a -5 result to
 * recreateUserSession2, whose authentication callback routes into the executor's handleError; any
 * other result goes to handleResult. handleError may start a fresh task with the same parameters.
 * Every send method except sendRequestListDevices refuses to start while currentTask is still
 * running and stores its new task there.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager.AccountManagerAuthListener;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager$MGResponse;
import com.talbeza.android.publis_for_android_tongli.common.NativeMethods;
import com.talbeza.android.publis_for_android_tongli.common.SLIM;
import com.talbeza.android.publis_for_android_tongli.util.GeneralWebApiParamCreater;
import com.talbeza.android.util.MDUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One instance serves one accountId and account manager, and all its requests share the
 * currentTask slot, so they run one at a time.
 */
public class AccountAuthConnection {
    /**
     * パラメータのフラグ
     */
    private final int FLAG_PARAM_VALUE1 = 0x00000001;
    /**
     * These bits are ORed into the mask handed to buildRequestParams. For example, create and
     * register pass 1|2|4|8|64|128|256 = 0x1CF (463), and unregister passes 1|4|8 = 0xD (13). None
     * of them uses 0x10 or 0x20, which buildRequestParams sets itself.
     */
    private final int FLAG_PARAM_VALUE2 = 0x00000002;
    private final int FLAG_PARAM_VALUE4 = 0x00000004;
    private final int FLAG_PARAM_VALUE8 = 0x00000008;
    private final int FLAG_PARAM_VALUE64 = 0x00000040;
    private final int FLAG_PARAM_VALUE128 = 0x00000080;
    private final int FLAG_PARAM_VALUE256 = 0x00000100;

    // 非同期タスクのパラメータキー
    private final int ASYNCTASK_PARAM_ACCOUNT_ID = 0;
    /**
     * The values are autoboxed to Integer keys of the raw HashMap that travels through the task.
     * buildRequestParams casts every value it finds to String, so only Strings may be stored under
     * these keys.
     */
    private final int ASYNCTASK_PARAM_PIN2 = 2;
    private final int ASYNCTASK_PARAM_TARGETDID = 3;
    private final int ASYNCTASK_PARAM_SENDMAIL = 4;
    private final int ASYNCTASK_PARAM_PASSWORD = 1;
    // アクティベートパラメータ登録
    private final int ASYNCTASK_PARAM_ACTIVATE = 5;
    // アクセストークン
    private final int ASYNCTASK_PARAM_AUTH_TOKEN = 6;
    // 性別
    private final int ASYNCTASK_PARAM_SEX = 7;
    // 生年月日
    private final int ASYNCTASK_PARAM_BIRTHDAY = 8;
    // メマガ通知
    private final int ASYNCTASK_PARAM_RECEIVE_EMAIL = 9;
    // 新しいメールアドレス
    private final int ASYNCTASK_PARAM_NEW_MAIL = 10;

    /**
     * Each URL is resolved once per instance through SLIM.getStoreUrl. The same string is later
     * passed to mapResultCode as the entry point, and activatePath gets "/" plus the activation
     * parameter appended per request.
     */
    final String registerPath = SLIM.getStoreUrl("accounts/register");
    final String createPath = SLIM.getStoreUrl("accounts/create");
    final String activatePath = SLIM.getStoreUrl("activate");
    final String destroyPath = SLIM.getStoreUrl("accounts/destroy");
    final String passwordResetPath = SLIM.getStoreUrl("password_resets/create");
    final String emailResetPath = SLIM.getStoreUrl("v1/email_reset/create");
    final String deviceRegisteredPath = SLIM.getStoreUrl("accounts/device_registered");
    final String listDevicesPath = SLIM.getStoreUrl("accounts/list_devices");
    final String unregisterPath = SLIM.getStoreUrl("accounts/unregister");
    final String updatePath = SLIM.getStoreUrl("accounts/update");

    // タスク実行の状態
    AccountAuthConnTask currentTask = null;

    /**
     * Prefix for log warnings and for the messages of argument checks.
     */
    private final String logTag = "AccountAuthConnection: ";

    private final Context context;
    /**
     * Besides going into every query, this id is concatenated with the email to form the key bytes
     * used when create decodes the response body.
     */
    final String accountId;
    /**
     * Supplies authenticate for session recovery, and getAccount/getPassword for the credentials
     * used when a request comes back with -5.
     */
    final MGAccountManager accountManager;

    /**
     * Fallback message returned by parseDefaultMessage when the body cannot be read as JSON with a
     * "default" string.
     */
    private final String defaultErrorMessage;

    public AccountAuthConnection(Context context, String accountId, MGAccountManager accountManager) {
        this.context = context;
        this.accountId = accountId;
        this.accountManager = accountManager;
        // Resolved from the resources once, at construction, so the Context must be usable at that
        // point.
        this.defaultErrorMessage = context.getResources().getString(2131231630);
    }

    /**
     * resultCode 文字列を エラー番号に変換します。
     * @param resultCodeStr
     * @param entryPoint
     * @return
     */
    public static int mapResultCode(String resultCodeStr, String entryPoint) {
        // A null code goes straight to MGConnectionManager.parseResultCode. Otherwise, entryPoint
        // must be non-null because equals is called on it. Special entry-point cases are checked
        // first, then the general table, and anything else is passed to parseResultCode. Example:
        // "105" becomes -106, which register's handleError turns into a session re-login, and
        // "602" becomes -116, which makes register and activate read a default message from the
        // body.
        int result;

        if (resultCodeStr == null) {
            result = MGConnectionManager.parseResultCode(resultCodeStr);
        } else {
            // Only when the entry point equals AD_PROMOTION_1_ALT3_URL does "001" give -101
            // instead of the positive 101 below. Also for that entry point alone, "110" gives
            // -110, which the base handleError treats as retryable just like 0.
            if (entryPoint.equals(MGConnectionManager.AD_PROMOTION_1_ALT3_URL) &&
                resultCodeStr.equals("001")) {
                return -101;
            } else if (entryPoint.equals(MGConnectionManager.AD_PROMOTION_1_ALT3_URL) &&
                resultCodeStr.equals("110")) {
                return -110;
            }

            // This is the only mapping to a positive value. Create treats 101, like 0, as a
            // success that may carry an activation code.
            if (resultCodeStr.equals("001")) {
                result = 101;
            } else if (resultCodeStr.equals("011")) {
                result = -102;
            } else if (resultCodeStr.equals("100")) {
                result = -103;
            }  else if (resultCodeStr.equals("103")) {
                result = -104;
            } else if (resultCodeStr.equals("104")) {
                result = -105;
            } else if (resultCodeStr.equals("105")) {
                result = -106;
            }  else if (resultCodeStr.equals("106")) {
                result = -107;
            }  else if (resultCodeStr.equals("107")) {
                result = -108;
            }  else if (resultCodeStr.equals("108")) {
                result = -109;
            }  else if (resultCodeStr.equals("120")) {
                result = -111;
            }  else if (resultCodeStr.equals("121")) {
                result = -112;
            }  else if (resultCodeStr.equals("122")) {
                result = -113;
            }  else if (resultCodeStr.equals("405")) {
                result = -114;
            }  else if (resultCodeStr.equals("601")) {
                result = -115;
            }  else if (resultCodeStr.equals("602")) {
                result = -116;
            } else if (resultCodeStr.equals("502")) {
                result = -117;
            } else if (resultCodeStr.equals("503")) {
                result = -118;
            } else {
                // Codes not listed here, including success codes, are decided by parseResultCode,
                // so the result of 0 that the handlers test for comes from there.
                result = MGConnectionManager.parseResultCode(resultCodeStr);
            }
        }

        return result;
    }

    /**
     * Builds the query string in a fixed order. The shared parameters come first from
     * GeneralWebApiParamCreater.buildUrlParams, using the mask, accountId, password and email.
     * After that come optional "&NAME=value" pairs for each key present in the map. Example:
     * create with an email but no password passes 0x1CF, which becomes 0x1EF once the email bit
     * 0x20 is added. The mask is a local int, so the caller's value is never changed.
     */
    private String buildRequestParams(int errorCountMask, HashMap paramMap) {
        StringBuilder paramBuf = new StringBuilder();

        // アカウント関連パラメータ
        String email = (String) paramMap.get(ASYNCTASK_PARAM_ACCOUNT_ID);
        if (email != null) {
            // Presence bits: 0x20 when an email is in the map, 0x10 when a password is. The update
            // executor passes 4|8 and activate passes 0, so there these bits are the only thing
            // marking that credentials were sent.
            errorCountMask |= 0x20;
        }
        String password = (String) paramMap.get(ASYNCTASK_PARAM_PASSWORD);
        if (password != null) {
            errorCountMask |= 0x10;
        }

        String generalParam = GeneralWebApiParamCreater.buildUrlParams(errorCountMask,
            "MV55", "1.2.0", accountId, password, email);
        paramBuf.append(generalParam);

        // 新しいメールアドレス
        String newEmail = (String) paramMap.get(ASYNCTASK_PARAM_NEW_MAIL);
        if (newEmail != null) {
            try {
                // The new address is URL-encoded as UTF-8, which every Java platform supports. If
                // the catch were ever taken, the parameter would be left out and only a warning
                // logged.
                String encNewEmail = URLEncoder.encode(newEmail, "UTF-8");
                paramBuf.append("&NEW_EMAIL=");
                paramBuf.append(encNewEmail);
            } catch (UnsupportedEncodingException e) {
                Log.w("PUBLIS", logTag + "ASYNCTASK_PARAM_NEW_MAIL-"+e.getClass().getName());
            }
        }

        // PIN
        String pin2 = (String) paramMap.get(ASYNCTASK_PARAM_PIN2);
        if (pin2 != null) {
            try {
                // Encoded the same way as NEW_EMAIL; on an encoding failure the PIN2 pair is left
                // out.
                String encPin2 = URLEncoder.encode(pin2, "UTF-8");
                paramBuf.append("&PIN2=");
                paramBuf.append(encPin2);
            } catch (UnsupportedEncodingException e) {
                Log.w("PUBLIS", logTag + "ASYNCTASK_PARAM_PIN2-"+e.getClass().getName());
            }
        }

        // 登録ID
        String targetDid = (String) paramMap.get(ASYNCTASK_PARAM_TARGETDID);
        if (targetDid != null) {
            try {
                // The device id is URL-encoded because the unregister requests send it as given by
                // the caller.
                String encTargetDid = URLEncoder.encode(targetDid, "UTF-8");
                paramBuf.append("&TARGET_DID=");
                paramBuf.append(encTargetDid);
            } catch (UnsupportedEncodingException e) {
                Log.w("PUBLIS", logTag + "ASYNCTASK_PARAM_TARGETDID-"+e.getClass().getName());
            }
        }

        // メール送信
        String isSendMail = (String) paramMap.get(ASYNCTASK_PARAM_SENDMAIL);
        // Appended without encoding; create stores the literal "true" here.
        if (isSendMail != null) {
            paramBuf.append("&sendmail=");
            paramBuf.append(isSendMail);
        }

        // アクセストークン
        String authToken = (String)paramMap.get(ASYNCTASK_PARAM_AUTH_TOKEN);
        // Appended raw. The forced unregister produces this value with MDUtils.toHexString, so it
        // contains only hex characters.
        if (authToken != null) {
            paramBuf.append("&auth_token=");
            paramBuf.append(authToken);
        }

        // SEX
        String sex = (String)paramMap.get(ASYNCTASK_PARAM_SEX);
        // SEX, BIRTHDAY and RECEIVE_EMAIL are appended without URL encoding, so their values must
        // already be query-safe.
        if (sex != null) {
            paramBuf.append("&SEX=");
            paramBuf.append(sex);
        }

        // 生年月日
        String birthday = (String)paramMap.get(ASYNCTASK_PARAM_BIRTHDAY);
        if (birthday != null) {
            paramBuf.append("&BIRTHDAY=");
            paramBuf.append(birthday);
        }

        // メマガ通知
        String receiveMail = (String)paramMap.get(ASYNCTASK_PARAM_RECEIVE_EMAIL);
        if (receiveMail != null) {
            paramBuf.append("&RECEIVE_EMAIL=");
            paramBuf.append(receiveMail);
        }

        return paramBuf.toString();
    }

    /**
     * HTTP のBODYからデフォルトエラーメッセージを取り出します。
     * @param body
     * @return
     */
    private String parseDefaultMessage(byte[] body) {
        // A null body yields null rather than the fallback. A body that fails JSON parsing, or has
        // no "default" string, yields defaultErrorMessage. The bytes are turned into text with the
        // platform default charset before parsing.
        String defaultMessage = null;
        if (body == null) {
            defaultMessage =  null;
        } else {
            try {
                JSONTokener jsonTokener = new JSONTokener(new String(body));
                JSONObject jsonObject = (JSONObject)jsonTokener.nextValue();
                defaultMessage = jsonObject.getString("default");
            } catch (JSONException e) {
                // エラーメッセージが取得できない場合はデフォルトメッセージを表示します。
                defaultMessage = defaultErrorMessage;
            }
        }

        return defaultMessage;
    }

    /**
     * ネットワークエラーを返します。
     * ネットワーク要求を発行中のときのみ発生します。
     * (非同期の場合、コネクション処理結果が通知されるまでの間発生)
     * @param listener
     */
    private static void notifyNetworkError(ConnectionResultListener listener) {
        // Reported synchronously on the caller's thread as ("-2", -998, null) when a request is
        // refused because another task is still running; no task is created.
        listener.onResult("-2", -998, null);
    }

    /**
     * ローカルエラーを返します。
     * @param listener
     */
    private static void notifyLocalError(ConnectionResultListener listener) {
        // Reported synchronously as ("L08", -1, null). Destroy uses it when email or password is
        // null, and the forced unregister uses it when sha1Sign returns null.
        listener.onResult("L08", -1, null);
    }

    /**
     * Logs in again through accountManager.authenticate and sends the outcome back into the task's
     * executor. onPostExecute calls it with the stored account credentials when a request returns
     * -5. Register's handleError also calls it on -106, using the request's own email and
     * password. isRegister is true whenever a non-null email was given here.
     */
    private void recreateUserSession2(String email, String password, AccountAuthConnTask task) {
        if (password == null) {
            new NullPointerException(
                    logTag + "recreateUserSession():password must be NOT null.");
        }
        AccountManagerAuthListener authListener = new AccountManagerAuthListener() {
            @Override
            public void onAuthFinished(boolean isFraudDetection, int errorCode, String resultCode) {
                if (task != null) {
                    RequestExector executor = task.getExecutor();
                    // 特定のエラーはアカウント認証失敗として通知する
                    if (errorCode == -17 ||
                        errorCode == 1 ||
                        errorCode == -104) {
                        // Error codes -17, 1 and -104 are reported as ("-1", -999). Because -999
                        // is neither 0 nor -110, the base handleError gives this to the listener
                        // instead of retrying.
                        executor.handleError("-1",
                                             -999, task, (email != null));
                    } else {
                        // Other codes pass through unchanged, so an errorCode of 0 makes the base
                        // handleError restart the request with its original parameters.
                        executor.handleError(resultCode, errorCode, task, (email != null));
                    }
                    // Runs after handleError and replaces this task's response with one holding
                    // only resultCode. A task started by restartWith is a separate object and
                    // keeps its own response.
                    task.setErrorCode(resultCode);
                }
            }

            /**
             * ログイン失敗時のエラーがセッション再取得可能なものかチェックします。
             * 
             * @param errorCode
             * @return
             */
            @Override
            public boolean onAuthError(int errorCode, String resultCode) {
                // The decision comes from the executor's isRecoverable. The base returns true,
                // create returns false for -101 and register returns false for -103.
                RequestExector executor = task.getExecutor();
                return executor.isRecoverable(errorCode, resultCode);
            }
        };
        // セッションの再取得
        accountManager.authenticate(email, password, authListener);
    }

    /**
     * タスクが動作中かどうかを返します。
     * @return
     */
    private boolean isIdle() {
        // Busy means currentTask exists and is PENDING or RUNNING. Because handlers store each
        // restarted task in currentTask, a chain of retries keeps the connection busy until the
        // last one finishes.
        return (currentTask == null ||
            currentTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    /**
     * アカウント作成通信
     * @param email
     * @param listener
     */
    public final void sendRequestCreate2(String email, ConnectionResultListener listener) {
        // 引数チェック
        if (email == null  || listener == null) {
            new NullPointerException(
                logTag + "sendRequestCreate():There is null argument");
        }

        // すでにタスクが動いている場合はエラーレスポンスを返す
        if (!isIdle()) {
            // The listener gets the busy error at once, and currentTask is left untouched.
            notifyNetworkError(listener);
            return;
        }

        // タスクを生成し実行
        RequestExector executor = new RequestExector(this) {
            @Override
            public AccountAuthResponseData doRequest(HashMap paramMap) {
                String isSendMail = (String) paramMap.get(ASYNCTASK_PARAM_SENDMAIL);
                String accountEmail = (String) paramMap.get(ASYNCTASK_PARAM_ACCOUNT_ID);

                // Both email and password go to buildRequestParams, but only the email is in this
                // map, so the mask becomes 0x1CF | 0x20 = 0x1EF.
                String paramStr = buildRequestParams(FLAG_PARAM_VALUE1 | FLAG_PARAM_VALUE2 | FLAG_PARAM_VALUE4 | FLAG_PARAM_VALUE8 | FLAG_PARAM_VALUE64 | FLAG_PARAM_VALUE128 | FLAG_PARAM_VALUE256, paramMap);
                MGConnectionManager$MGResponse response =
                    MGConnectionManager.connectWithRetry(createPath, paramStr, false, 0, 0);

                // An empty response stands in for a missing one so that mapResultCode and the code
                // below always have an object to read and write.
                if (response == null) {
                    response = new MGConnectionManager$MGResponse();
                }
                // From here on httpStatus holds the mapped result code, not the HTTP status, and
                // every handler tests that mapped value.
                response.httpStatus = mapResultCode(response.resultCode, createPath);

                String activationParam = null;
                // メールを送信しない場合、レスポンスのbodyから認証コードを取得します。
                if (isSendMail.equals("false") && ((response.httpStatus == 0) || (response.httpStatus == 101))) {
                    byte[] cyptBody = response.body;
                    // Key bytes are accountId followed by the email, taken with the platform
                    // default charset, so the same id and email must be used on both ends.
                    byte[] key = (accountId + accountEmail).getBytes();
                    byte[] plainBody = NativeMethods.rc4Decrypt(NativeMethods.base64Decode(cyptBody), key);
                    // If the decrypt returns null, the token stays null and the listener still
                    // gets a CreateResponseData.
                    if(plainBody != null) {
                        activationParam = new String(plainBody);
                    }
                }

                // The email comes from the task's map rather than the method argument, so a
                // restarted task reports the same address.
                CreateResponseData createData = new CreateResponseData(this.connection, accountEmail, activationParam);

                return new AccountAuthResponseData(this.connection, response, createData);
            }

            @Override
            public void handleResult(AccountAuthConnTask task, AccountAuthResponseData data) {
                // A -5 recorded in the task's stored response causes a resend with the same
                // executor, listener and params; any other value is delivered with a
                // CreateResponseData.
                if (task.getResponse().httpStatus == -5) {
                    currentTask = new AccountAuthConnTask(this.connection).restartWith(task);
                } else {
                    ConnectionResultListener listener = task.getListener();
                    listener.onResult(data.response.resultCode, data.response.httpStatus, data.data);
                }
            }

            @Override
            public void handleError(
                String resultCode, int resultValue, AccountAuthConnTask task, boolean isRegister) {
                HashMap paramMap = task.getParams();
                // When sendmail is "true", as sendRequestCreate2 sets it, every error goes to the
                // base handler. That handler resends on 0 and -110 and reports anything else.
                String runOnce = (String) paramMap.get(ASYNCTASK_PARAM_SENDMAIL);
                if (!runOnce.equals("true")) {
                    // With sendmail not "true", an already-registered code of -101 is resent as
                    // well as 0. The new task replaces currentTask.
                    if (resultValue == -101 || resultValue == 0) {
                        // 登録済みメールアドレスの場合も再送する
                        currentTask = new AccountAuthConnTask(this.connection).restartWith(task);
                    } else {
                        super.handleError(resultCode, resultValue, task, isRegister);
                    }
                } else {
                    super.handleError(resultCode, resultValue, task, isRegister);
                }
            }

            @Override
            public boolean isRecoverable(int resultValue, String resultCode) {
                // -101 comes from "001" at the AD_PROMOTION_1_ALT3_URL entry point and marks an
                // address that is already registered; only that code is refused here.
                if (resultValue == -101) { // 既に登録したE-Mailの場合のエラー
                    return false;
                } else {
                    return super.isRecoverable(resultValue, resultCode);
                }
            }
        };

        HashMap paramMap = new HashMap();
        paramMap.put(ASYNCTASK_PARAM_ACCOUNT_ID, email);
        paramMap.put(ASYNCTASK_PARAM_SENDMAIL, "true");

        // execute returns the started task itself, so currentTask points at it and isIdle reports
        // busy until it finishes.
        currentTask = new AccountAuthConnTask(this).execute(executor, listener, paramMap);
    }

    /**
     * アカウント登録認証URLの再作成要求通信
     * @param email
     * @param pwd
     * @param listener
     */
    public final void sendRequestRegister2(String email, String pwd, ConnectionResultListener listener) {
        // 引数チェック
        if (email == null || pwd == null || listener == null) {
            new NullPointerException(
                logTag + "sendRequestRegister():There is null argument");
        }

        // すでにタスクが動いている場合はエラーレスポンスを返す
        if (!isIdle()) {
            notifyNetworkError(listener);
            return;
        }

        // タスクの生成し実行
        RequestExector executor = new RequestExector(this) {
            @Override
            public AccountAuthResponseData doRequest(HashMap paramMap) {
                // Email and password are both present, so buildRequestParams adds 0x30 and the
                // mask becomes 0x1FF.
                String paramStr = buildRequestParams(FLAG_PARAM_VALUE1 | FLAG_PARAM_VALUE2 | FLAG_PARAM_VALUE4 | FLAG_PARAM_VALUE8 | FLAG_PARAM_VALUE64 | FLAG_PARAM_VALUE128 | FLAG_PARAM_VALUE256, paramMap);
                MGConnectionManager$MGResponse response =
                    MGConnectionManager.connectWithRetry(registerPath, paramStr, false, 0, 0);

                if (response == null) {
                    response = new MGConnectionManager$MGResponse();
                }

                AccountAuthResponseData aar = null;
                // Codes are mapped against registerPath. Credentials are read back from the map so
                // that the response data matches what was actually sent.
                response.httpStatus = mapResultCode(response.resultCode, registerPath);
                String email = (String) paramMap.get(ASYNCTASK_PARAM_ACCOUNT_ID);
                String password = (String) paramMap.get(ASYNCTASK_PARAM_PASSWORD);

                String defaultMessage = null;
                // -116 ("602") and -115 ("601") are the only codes for which the body is searched
                // for a default message; for all others secret stays null.
                if( (response.httpStatus == -116) ||
                    (response.httpStatus == -115) ) {
                    defaultMessage = parseDefaultMessage(response.body);
                }

                // The default message is stored in the secret field of RegisterResponseData.
                RegisterResponseData registerData = new RegisterResponseData(this.connection, email, password, defaultMessage);
                aar = new AccountAuthResponseData(this.connection, response, registerData);

                return aar;
            }

            @Override
            public void handleResult(AccountAuthConnTask task, AccountAuthResponseData data) {
                ConnectionResultListener listener = task.getListener();
                listener.onResult(data.response.resultCode, data.response.httpStatus,data.data);
            }

            /**
             * パスワード不正の場合は再接続しません。
             */
            @Override
            public boolean isRecoverable(int resultValue, String resultCode) {
                // -103 comes from "100"; only that code is refused, and all others use the base
                // answer of true.
                if (resultValue == -103) {
                    return false;
                } else {
                    return super.isRecoverable(resultValue, resultCode);
                }
            }

            /**
             * 既存ユーザーの登録でエラーとなった場合、
             * セッション再取得で回復させるようにします。
             */
            @Override
            public void handleError(
                String resultCode, int resultValue, AccountAuthConnTask task, boolean isRegister) {
                // -106 ("105") triggers a new login with the credentials of this request. The
                // outcome of that login comes back through recreateUserSession2 into handleError.
                if (resultValue == -106) {
                    // セッションの再取得を行う。
                    HashMap paramMap = task.getParams();
                    String email = (String) paramMap.get(ASYNCTASK_PARAM_ACCOUNT_ID);
                    String password = (String) paramMap.get(ASYNCTASK_PARAM_PASSWORD);
                    recreateUserSession2(email, password, task);
                } else {
                    super.handleError(resultCode, resultValue, task, isRegister);
                }
            }
        };

        // HashMap生成、格納
        HashMap paramMap = new HashMap();
        paramMap.put(ASYNCTASK_PARAM_ACCOUNT_ID, email);
        // The password is kept in the map both for the query and for a possible re-login in
        // handleError.
        paramMap.put(ASYNCTASK_PARAM_PASSWORD, pwd);

        currentTask = new AccountAuthConnTask(this).execute(executor, listener, paramMap);
    }

    /**
     * Chooses what the unregister request carries. Device and account modes send email, password
     * and device id. The mandatory mode sends the device id with a signed token and no
     * credentials.
     */
    public static enum RequestUnregisterOperation {
        UNREGISTER_ACCOUNT,
        UNREGISTER_DEVICE,
        UNREGISTER_MANDATORILY; // 強制解除
    }

    /**
     * 登録解除要求通信（アカウント解除、デバイス解除、強制解除）
     * アカウント解除、デバイス解除：アカウントID（e-mail)、パスワードを付加する
     * 強制解除：パラメータ「認証トークン」を付加する
     * トークン作り方：登録IDから生成し、16進文字列に変換
     * @param email
     * @param password
     * @param targetDid
     * @param listener
     * @param operation
     */
    public final void sendRequestUnregister2(String email, String password,
        String targetDid, ConnectionResultListener listener,
        RequestUnregisterOperation operation) {
        // 引数チェック
        if (targetDid == null || listener == null) {
            new NullPointerException(
                logTag + "sendRequestUnregister(): There is null argument");
        }

        if (!isIdle()) {
            notifyNetworkError(listener);
            return;
        }

        // 実行するタスクの取得
        RequestExector executor = new RequestExector(this) {
            @Override
            public AccountAuthResponseData doRequest(HashMap paramMap) {
                // Mask 1|4|8 = 0xD. Email and password, when the map has them, add 0x30.
                String paramStr = buildRequestParams(FLAG_PARAM_VALUE1 | FLAG_PARAM_VALUE4 | FLAG_PARAM_VALUE8, paramMap);
                String targetDid = (String) paramMap.get(ASYNCTASK_PARAM_TARGETDID);
                MGConnectionManager$MGResponse response =
                    MGConnectionManager.connectWithRetry(unregisterPath, paramStr, false, 0, 0);

                if (response == null) {
                    response = new MGConnectionManager$MGResponse();
                }

                response.httpStatus = mapResultCode(response.resultCode, unregisterPath);

                // The device id is returned as data, so the listener learns which device the
                // result refers to.
                return new AccountAuthResponseData(this.connection, response, targetDid);
            }

            @Override
            public void handleResult(AccountAuthConnTask task, AccountAuthResponseData data) {
                ConnectionResultListener listener = task.getListener();
                listener.onResult(data.response.resultCode, data.response.httpStatus, data.data);
            }

            @Override
            public void handleError(String resultCode, int resultValue, AccountAuthConnTask task, boolean isRegister) {
                // A response is built from the given codes so that errors reach the listener
                // through handleResult with the device id as data, unlike the base handler's null.
                HashMap paramMap = task.getParams();
                MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
                response.resultCode = resultCode;
                response.httpStatus = resultValue;
                String targetId = (String)paramMap.get(ASYNCTASK_PARAM_TARGETDID);

                // Only 0 and -110 can lead to a resend: always in device mode, and in other modes
                // only when isRegister is true. isRegister reflects whether recreateUserSession2
                // had a non-null email.
                if (resultValue == 0 || resultValue == -110) {
                    // セッション再取得で回復させるとき
                    if (operation == RequestUnregisterOperation.UNREGISTER_DEVICE) {
                        // デバイス解除
                        currentTask = new AccountAuthConnTask(this.connection).restartWith(task);
                    } else if (isRegister == true) {
                        // アカウント解除
                        currentTask = new AccountAuthConnTask(this.connection).restartWith(task);
                    } else {
                        // 強制解除ほか、エラーとする場合
                        AccountAuthResponseData aar = new AccountAuthResponseData(this.connection, response, targetId);
                        handleResult(task, aar);
                    }
                } else {
                    AccountAuthResponseData aar = new AccountAuthResponseData(this.connection, response, targetId);
                    // Any other code is reported immediately, and no retry happens.
                    handleResult(task, aar);
                }

            }
        };

        // HashMapの生成
        HashMap paramMap = new HashMap();

        // 操作に応じたパラメータの追加。
        if (operation == RequestUnregisterOperation.UNREGISTER_DEVICE ||
            operation == RequestUnregisterOperation.UNREGISTER_ACCOUNT) {
            /* 端末解除、アカウント解除のとき */
            paramMap.put(ASYNCTASK_PARAM_TARGETDID, targetDid);
            // The password and email may be null here; buildRequestParams simply leaves out the
            // matching presence bits.
            paramMap.put(ASYNCTASK_PARAM_PASSWORD, password);
            paramMap.put(ASYNCTASK_PARAM_ACCOUNT_ID, email);
        } else if (operation == RequestUnregisterOperation.UNREGISTER_MANDATORILY) {
            /* 強制解除のとき */
            byte[] key = NativeMethods.sha1Sign(targetDid.getBytes());
            if (key == null) {
                notifyLocalError(listener);
                return;
            }
            String authToken = MDUtils.toHexString(key);

            // The mandatory map has no email or password, so the query carries only the device id
            // and auth_token beyond the shared parameters.
            paramMap.put(ASYNCTASK_PARAM_TARGETDID, targetDid);
            paramMap.put(ASYNCTASK_PARAM_AUTH_TOKEN, authToken);
        }

        // タスクの実行
        currentTask = new AccountAuthConnTask(this).execute(executor, listener, paramMap);
    }

    /**
     * パスワード再発行要求通信
     * @param email
     * @param listener
     */
    public final void sendRequestQueryPassword2(String email, ConnectionResultListener listener) {
        // 引数チェック
        if (email == null || listener == null) {
            new NullPointerException(
                logTag + "sendRequestQueryPassword(): There is null argument");
        }

        // すでにタスクが動いている場合はエラーレスポンスを返す
        if (!isIdle()) {
            notifyNetworkError(listener);
            return;
        }

        // タスクの取得
        RequestExector executor = new RequestExector(this) {
            @Override
            public AccountAuthResponseData doRequest(HashMap paramMap) {
                // Mask 0xD, plus 0x20 for the email; the password bit stays clear because only the
                // email is stored.
                String paramStr = buildRequestParams(FLAG_PARAM_VALUE1 | FLAG_PARAM_VALUE4 | FLAG_PARAM_VALUE8, paramMap);
                MGConnectionManager$MGResponse response = MGConnectionManager.connectWithRetry(passwordResetPath, paramStr, false, 0, 0);

                if (response == null) {
                    response = new MGConnectionManager$MGResponse();
                }
                response.httpStatus = mapResultCode(response.resultCode, passwordResetPath);

                return new AccountAuthResponseData(this.connection, response, null);
            }

            @Override
            public void handleResult(AccountAuthConnTask task, AccountAuthResponseData data) {
                ConnectionResultListener listener = task.getListener();
                // Only the codes matter for this request; the listener always gets null data.
                listener.onResult(data.response.resultCode, data.response.httpStatus, null);
            }
        };

        // タスクの実行
        HashMap paramMap = new HashMap();
        paramMap.put(ASYNCTASK_PARAM_ACCOUNT_ID, email);

        currentTask = new AccountAuthConnTask(this).execute(executor, listener, paramMap);
    }

    /**
     * アカウント削除
     * @param email
     * @param password
     * @param listener
     */
    public final void sendRequestDestroy2(String email,
        String password,
        ConnectionResultListener listener) {
        // 引数チェック
        if (listener == null) {
            new NullPointerException(
                logTag + "sendRequestDestroy():listener is null");
        }

        // Missing credentials are reported as a local error instead of being sent, and this check
        // runs before the busy check.
        if (email == null || password == null) {
            // ERROR_LOCAL_ERROR エラーを通知
            notifyLocalError(listener);
            return;
        }

        if (!isIdle()) {
            notifyNetworkError(listener);
            return;
        }

        // 実行するタスクの生成
        RequestExector executor = new RequestExector(this) {
            @Override
            public AccountAuthResponseData doRequest(HashMap paramMap) {
                // Mask 0xD, plus 0x30 because both email and password are in the map.
                String paramStr = buildRequestParams(FLAG_PARAM_VALUE1 | FLAG_PARAM_VALUE4 | FLAG_PARAM_VALUE8, paramMap);
                MGConnectionManager$MGResponse response =
                    MGConnectionManager.connectWithRetry(destroyPath, paramStr, false, 0, 0);

                if (response == null) {
                    response = new MGConnectionManager$MGResponse();
                }
                response.httpStatus = mapResultCode(response.resultCode, destroyPath);

                return new AccountAuthResponseData(this.connection, response, null);
            }

            @Override
            public void handleResult(AccountAuthConnTask task, AccountAuthResponseData data) {
                ConnectionResultListener listener = task.getListener();
                // Destroy reports only the codes; data is always null.
                listener.onResult(data.response.resultCode, data.response.httpStatus, null);
            }
        };

        HashMap paramMap = new HashMap();
        paramMap.put(ASYNCTASK_PARAM_PASSWORD, password);
        paramMap.put(ASYNCTASK_PARAM_ACCOUNT_ID, email);

        currentTask = new AccountAuthConnTask(this).execute(executor, listener, paramMap);

    }

    /**
     * メールアドレス変更
     * @param newEmail
     * @param listener
     */
    public final void sendRequestChangeEmailAddress(String newEmail,
        ConnectionResultListener listener) {
        // 引数チェック
        if (newEmail == null || listener == null) {
            new NullPointerException(
                logTag + "sendRequestChangeAccountEmailAddress(): There is null argument");
        }

        if (!isIdle()) {
            notifyNetworkError(listener);
            return;
        }

        // 実行するタスクの取得
        RequestExector executor = new RequestExector(this) {
            @Override
            public AccountAuthResponseData doRequest(HashMap paramMap) {
                // The map holds only the new address, so neither presence bit is set, and
                // NEW_EMAIL is the only optional pair in the query.
                String paramStr = buildRequestParams(FLAG_PARAM_VALUE1 | FLAG_PARAM_VALUE4 | FLAG_PARAM_VALUE8, paramMap);
                MGConnectionManager$MGResponse response =
                    MGConnectionManager.connectWithRetry(emailResetPath, paramStr, false, 0, 0);

                if (response == null) {
                    response = new MGConnectionManager$MGResponse();
                }
                response.httpStatus = mapResultCode(response.resultCode, emailResetPath);

                return new AccountAuthResponseData(this.connection, response, null);
            }

            @Override
            public void handleResult(AccountAuthConnTask task, AccountAuthResponseData data) {
                ConnectionResultListener listener = task.getListener();
                listener.onResult(data.response.resultCode, data.response.httpStatus, null);
            }
        };

        HashMap paramMap = new HashMap();
        // The new address is URL-encoded later, in buildRequestParams, not here.
        paramMap.put(ASYNCTASK_PARAM_NEW_MAIL, newEmail);

        // タスクの実行
        currentTask = new AccountAuthConnTask(this).execute(executor, listener, paramMap);

    }

    /**
     * アクティベート要求のエキゼキュータ
     */
    class ActivateRequestExector extends RequestExector {
        /**
         * The caller sets email and password directly; they are copied into the
         * RegisterResponseData and are not put into the request map by this class.
         */
        String email;
        String password;

        protected ActivateRequestExector() {
            // The connection field is left null for this executor; its methods reach the outer
            // instance through AccountAuthConnection.this instead.
            super(null);
        }

        @Override
        public AccountAuthResponseData doRequest(HashMap paramMap) {
            // Mask 0, so only the presence bits for email and password can be set by
            // buildRequestParams.
            String paramStr = buildRequestParams(0, paramMap);
            String activateParam = (String) paramMap.get(ASYNCTASK_PARAM_ACTIVATE);
            // The activation value under key 5 becomes a path segment without URL encoding. The
            // full path, not activatePath, is then passed to mapResultCode as the entry point.
            String path = activatePath + "/" + activateParam;
            MGConnectionManager$MGResponse response = MGConnectionManager.connectWithRetry(path, paramStr, false, 0, 0);

            if (response == null) {
                response = new MGConnectionManager$MGResponse();
            }
            response.httpStatus = mapResultCode(response.resultCode, path);

            String defaultMessage = null;
            // As in register, only -116 and -115 cause the default message to be read from the
            // body.
            if( (response.httpStatus == -116) ||
                (response.httpStatus == -115) ) {
                defaultMessage = parseDefaultMessage(response.body);
            }

            RegisterResponseData registerData = new RegisterResponseData(AccountAuthConnection.this, email, password, defaultMessage);
            return new AccountAuthResponseData(AccountAuthConnection.this, response, registerData);
        }

        @Override
        public void handleResult(AccountAuthConnTask task, AccountAuthResponseData data) {
            ConnectionResultListener listener = task.getListener();
            listener.onResult(data.response.resultCode, data.response.httpStatus, data.data);
        }
    }

    /**
     * デバイス登録確認（device_registered）のエキゼキュータ
     */
    class DeviceRegisteredRequestExector extends RequestExector {

        protected DeviceRegisteredRequestExector() {
            // Like the activate executor, this one leaves the connection field null and uses the
            // outer instance for the data it returns.
            super(null);
        }

        @Override
        public AccountAuthResponseData doRequest(HashMap paramMap) {
            // Mask 0xD; credentials present in the map add their presence bits.
            String paramStr = buildRequestParams(FLAG_PARAM_VALUE1 | FLAG_PARAM_VALUE4 | FLAG_PARAM_VALUE8, paramMap);
            MGConnectionManager$MGResponse response = MGConnectionManager.connectWithRetry(deviceRegisteredPath, paramStr, false, 0, 0);

            if (response == null) {
                response = new MGConnectionManager$MGResponse();
            }
            response.httpStatus = mapResultCode(response.resultCode, deviceRegisteredPath);
            return new AccountAuthResponseData(AccountAuthConnection.this, response, null);
        }

        @Override
        public void handleResult(AccountAuthConnTask task,
                                 AccountAuthResponseData data) {
            ConnectionResultListener listener = task.getListener();
            // Only the codes are reported, with null data.
            listener.onResult(data.response.resultCode, data.response.httpStatus, null);
        }
    }

    /**
     * アカウント情報更新のエキゼキュータ
     */
    class UpdateRequestExector extends RequestExector {

        protected UpdateRequestExector() {
            super(null);
        }

        @Override
        public AccountAuthResponseData doRequest(HashMap paramMap) {
            // Mask 4|8 = 0xC, without the 0x1 bit that the other requests set.
            String paramStr = buildRequestParams(FLAG_PARAM_VALUE4 | FLAG_PARAM_VALUE8, paramMap);
            MGConnectionManager$MGResponse response = MGConnectionManager.connectWithRetry(updatePath, paramStr, false, 0, 0);

            if (response == null) {
                response = new MGConnectionManager$MGResponse();
            }
            response.httpStatus = mapResultCode(response.resultCode, updatePath);
            return new AccountAuthResponseData(AccountAuthConnection.this, response, null);
        }

        @Override
        public void handleResult(AccountAuthConnTask task, AccountAuthResponseData data) {
            ConnectionResultListener listener = task.getListener();
            // doRequest always creates the data with null, so the listener receives null here as
            // well.
            listener.onResult(data.response.resultCode, data.response.httpStatus, data.data);
        }
    }

    /**
     * デバイス一覧取得
     * @param email
     * @param password
     * @param listener
     */
    public final void sendRequestListDevices(String email,
        String password,
        ConnectionResultListener listener) {

        // This method neither checks isIdle nor stores its task in currentTask. It can therefore
        // run while another request is active and never blocks later ones.
        RequestExector executor = new RequestExector(this) {
            @Override
            public AccountAuthResponseData doRequest(HashMap paramMap) {
                String paramStr = buildRequestParams(FLAG_PARAM_VALUE1 | FLAG_PARAM_VALUE4 | FLAG_PARAM_VALUE8, paramMap);
                MGConnectionManager$MGResponse response =
                    MGConnectionManager.connectWithRetry(listDevicesPath, paramStr, false, 0, 0);

                if (response == null) {
                    response = new MGConnectionManager$MGResponse();
                }
                response.httpStatus = mapResultCode(response.resultCode, listDevicesPath);

                return new AccountAuthResponseData(this.connection, response, null);

            }

            @Override
            public void handleResult(AccountAuthConnTask task, AccountAuthResponseData data) {
                // A null body becomes an empty string. The tokener rejects that with a
                // JSONException, leaving the device list empty.
                JSONTokener jsonTokener = new JSONTokener(
                    data.response.body == null ? "" : new String(data.response.body));
                JSONArray jsonArray;
                ListDevicesResponseData devices = new ListDevicesResponseData(this.connection);

                try {
                    // The top-level value must be an array. An object there throws
                    // ClassCastException, which the catch below absorbs.
                    jsonArray = (JSONArray) jsonTokener.nextValue();
                    for(int i = 0; i < jsonArray.length(); i++) {
                        // Each entry needs device_id, device_model and created_at strings. A
                        // missing key stops the loop and keeps the devices already added. With
                        // three entries where the second lacks created_at, only the first is
                        // reported.
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        devices.addDevice(
                            jsonObject.getString("device_id"),
                            jsonObject.getString("device_model"),
                            jsonObject.getString("created_at"));
                    }
                } catch (JSONException | ClassCastException e) {
                    // 解析できない場合は取得済みのデバイスのみを通知します。
                }
                ConnectionResultListener listener = task.getListener();
                // The listener is always called, whatever the result code, with a possibly empty
                // ListDevicesResponseData.
                listener.onResult(data.response.resultCode, data.response.httpStatus, devices);
            }
        };

        // HashMapの生成
        HashMap paramMap = new HashMap();
        paramMap.put(ASYNCTASK_PARAM_PASSWORD, password);
        paramMap.put(ASYNCTASK_PARAM_ACCOUNT_ID, email);

        new AccountAuthConnTask(this).execute(executor, listener, paramMap);

    }

    /**
     * レスポンス時の出力クラス
     */
    public class RegisterResponseData {
        final AccountAuthConnection connection;
        final String email;
        final String password;
        /**
         * Holds the default message that register and activate read from the body for -115 or
         * -116, and null otherwise.
         */
        final String secret;

        /**
         * コンストラクタ
         * @param email
         * @param password
         * @param secret
         */
        public RegisterResponseData(AccountAuthConnection connection,
                                    String email,
                                    String password,
                                    String secret) {
            this.connection = connection;
            this.email = email;
            this.password = password;
            this.secret = secret;
        }
    }

    /**
     * アカウント作成のレスポンスデータ
     */
    public static class CreateResponseData {
        // 認証コード
        final String token;
        // 送信先Eメール
        final String email;

        final AccountAuthConnection connection;

        public CreateResponseData(AccountAuthConnection connection,
            String email,
            String token) {
            this.connection = connection;
            this.email = email;
            // Holds the text decrypted from the create response, or null when the body was not
            // decoded or decryption returned null.
            this.token = token;
        }
    }

    /**
     * 通信結果の通知先
     */
    public interface ConnectionResultListener {
        /**
         * resultCode is the raw server code, or "-1", "-2" or "L08" for errors produced locally.
         * resultValue is the mapped integer. data depends on the request: CreateResponseData,
         * RegisterResponseData, the device id String, ListDevicesResponseData, or null. Busy and
         * local errors arrive synchronously on the caller's thread; other results arrive from
         * onPostExecute.
         */
        void onResult(String resultCode, int resultValue, Object data);
    }

    /**
     * レスポンス結果クラス
     */
    class AccountAuthResponseData {
        final AccountAuthConnection connection;
        /**
         * httpStatus in this response has already been replaced by the mapped result code.
         */
        public final MGConnectionManager$MGResponse response;
        public final Object data;

        /**
         * コンストラクタ
         * @param response
         * @param data
         */
        public AccountAuthResponseData(AccountAuthConnection connection,
            MGConnectionManager$MGResponse response,
            Object data) {
            this.connection = connection;
            this.response = response;
            this.data = data;
        }

        /**
         * 空のレスポンスで生成するコンストラクタ
         */
        public AccountAuthResponseData(AccountAuthConnection connection) {
            this.connection = connection;
            // The fallback used when an executor returns null: an empty MGConnectionManager$MGResponse and no data.
            response = new MGConnectionManager$MGResponse();
            data = null;
        }
    }

    /**
     * デバイス一覧
     */
    public class ListDevicesResponseData {
        final AccountAuthConnection connection;

        public class RegisteredDevice {
            final ListDevicesResponseData owner;
            String deviceId;
            String deviceModel;
            String createdAt;

            public RegisteredDevice(ListDevicesResponseData owner, String deviceId, String deviceModel, String createdAt) {
                this.owner = owner;
                this.deviceId = deviceId;
                this.deviceModel = deviceModel;
                this.createdAt = createdAt;
            }
        }

        /**
         * Devices are kept in the order the server listed them; addDevice is the only method here
         * that fills the list.
         */
        final ArrayList devices; // ListDevicesResponseData:RegisteredDevice [0..*]

        public ListDevicesResponseData(AccountAuthConnection connection) {
            this.connection = connection;
            devices = new ArrayList();
        }

        public final void addDevice(String deviceId, String deviceModel, String createdAt) {
            RegisteredDevice rd = new RegisteredDevice(this, deviceId, deviceModel, createdAt);
            devices.add(rd);
        }
    }

    /**
     * 非同期処理
     * 実行時のタスク同士の関連と、実行状態をカプセル化します。
     * （AsyncTaskの前処理、事後処理をtaskの実体に分離します）
     */
    class AccountAuthConnTask extends AsyncTask {
        /**
         * Each task runs once, as AsyncTask requires. A retry creates a new AccountAuthConnTask
         * through restartWith, which carries over executor, params and listener.
         */
        final AccountAuthConnection connection;
        private RequestExector executor = null;
        /**
         * The varargs array passed to execute. Index 0 must be the request HashMap, because
         * getParams and doInBackground both cast that element.
         */
        private Object[] params = null;
        private MGConnectionManager$MGResponse response = null;
        private ConnectionResultListener listener = null;

        AccountAuthConnTask(AccountAuthConnection connection) {
            super();
            this.connection = connection;
        }

        /**
         * Copies executor, params and listener from the earlier task and executes with the same
         * params array. The retry therefore sends exactly the same map, including any change a
         * handler made to it.
         */
        public final AccountAuthConnTask restartWith(AccountAuthConnTask task) {
            if (task == null) {
                new NullPointerException("\"AccountAuthConnTask\" is null.");
            }
            this.executor = task.executor;
            this.params = task.params;
            this.listener = task.listener;
            // AsyncTask.execute returns the task itself, so callers can store the result in
            // currentTask.
            return (AccountAuthConnTask) super.execute(params);
        }

        public final AccountAuthConnTask execute(
            RequestExector executor,
            ConnectionResultListener listener,
            Object ... params) {
            if (executor == null || listener == null) {
                new NullPointerException(
                    " either \"AccountAuthConnectionInterface\" or \"ConnectionResultListener\" are null.");
            }
            this.executor = executor;
            this.listener = listener;
            // These must be set before super.execute, because doInBackground and onPostExecute
            // read them.
            this.params = params;

            // 実行
            return (AccountAuthConnTask)super.execute(params);
        }

        public final RequestExector getExecutor() {
            return executor;
        }

        public final void setErrorCode(String errorCode) {
            // Discards the response that doInBackground stored, so getResponse afterwards holds
            // only the given code.
            response = new MGConnectionManager$MGResponse();
            response.resultCode = errorCode;
        }

        public final HashMap getParams() {
            return (HashMap)(params[0]);
        }

        /**
         * Null until doInBackground finishes, unless setErrorCode replaced it.
         */
        public final MGConnectionManager$MGResponse getResponse() {
            return response;
        }

        public final ConnectionResultListener getListener() {
            return listener;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Runs on the background thread, so the network call in doRequest never blocks the UI
            // thread.
            HashMap paramMap = (HashMap)params[0];
            AccountAuthResponseData aar = executor.doRequest(paramMap);
            // Fail Safe
            if (aar == null) {
                // An executor that returns null, such as the base RequestExector, gets an empty
                // response and null data instead.
                aar = new AccountAuthResponseData(connection);
            }
            // Kept so that handlers, such as create's handleResult, can inspect the result through
            // getResponse.
            response = aar.response;

            return aar;
        }

        @Override
        protected void onPostExecute(Object result) {
            AccountAuthResponseData data = (AccountAuthResponseData)result;

            // -5 starts a new login with the account manager's stored credentials and passes this
            // task, so the login callback can resend the same request. handleResult is not called
            // in this case.
            if (data.response.httpStatus == -5) {
                // Session再取り込み処理
                connection.recreateUserSession2(
                    connection.accountManager.getAccount(),
                    connection.accountManager.getPassword(), this);
            } else {
                // Runs on the main thread, so listeners notified from handleResult run there too.
                executor.handleResult(this, data);
            }
        }
    }

    /**
     * コネクションリクエストエキゼキュータクラス
     */
    class RequestExector {
        /**
         * Null for the activate, device-registered and update executors; the anonymous executors
         * receive the outer instance.
         */
        final AccountAuthConnection connection;

        /**
         * Private, yet still callable anywhere inside AccountAuthConnection, which is how every
         * executor in this file is created.
         */
        private RequestExector(AccountAuthConnection connection) {
            this.connection = connection;
        }

        /**
         * 引数のパラメータで通信し、AccountAuthResponseDataを生成して返す。
         * (個別実装のTemplateMethod)
         * @return AccountAuthResponseData
         */
        public AccountAuthResponseData doRequest(HashMap paramMap) {
            // The base returns null, which doInBackground replaces with an empty response.
            return null;
        }

        /**
         * 引数のResponse内容から、個別のDataテーブルに種類ごとのデータを作り込み、
         * 上位のリスナーに通知します。（個別実装のTemplateMethod)
         * @param task
         * @param data
         */
        public void handleResult(AccountAuthConnTask task, AccountAuthResponseData data) {
            // The base does nothing, so a subclass must override this or the listener never hears
            // of a success.
            return;
        }

        /**
         * エラーレスポンスを検出した場合のインタフェイス
         * @param resultCode
         * @param resultValue
         * @param task
         * @param isRegister
         */
        public void handleError(String resultCode, int resultValue, AccountAuthConnTask task, boolean isRegister) {
            ConnectionResultListener listener = task.getListener();
            // 再接続するかどうかで処理を変更
            if (resultValue == 0 || resultValue == -110) {
                this.connection.currentTask = new AccountAuthConnTask(this.connection).restartWith(task);
            } else {
                listener.onResult(resultCode, resultValue, null);
            }
        }

        /**
         * リカバリ可能なエラーかどうから判定するインタフェイス
         * @param resultValue
         * @param resultCode
         */
        public boolean isRecoverable(int resultValue, String resultCode) {
            // The base treats every error as recoverable; create and register narrow this for -101
            // and -103.
            return true;
        }
    }
}
