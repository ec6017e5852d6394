/*
 * Runs sign-in requests one at a time through a first-in, first-out queue, stores the signed-in
 * user id and account name as preferences, and reports outcomes to both per-request listeners and
 * Observers. enqueueAuth appends a request and starts it only when the queue was empty, and
 * processNextRequest hands the head to the task manager. The callback for that request removes the
 * head and starts the next one. setManagers must run before any request or getter, because both
 * use the managers. A null stored user id stands for the guest state, in which the account name
 * reads as defaultAccount.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.content.Context;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.preference.AccountAuthConnection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Observable;

/**
 * Observers receive a ResultNotify for most finished requests, plus an Integer 1 or 2 when the
 * stored identity moves between the guest state and a user.
 */
public class MGAccountManager extends Observable {

    /**
     * Both stay null until setManagers is called.
     */
    MGDatabaseManager databaseManager = null;
    MGTaskManager taskManager = null;
    final Context context;
    final String defaultAccount;
    private final String logPrefix = "MGAccountManager : ";
    /**
     * The head is the request in flight. It stays in the list, with started set, until its
     * callback polls it, so a size of 1 right after an add means nothing was running.
     */
    final LinkedList requestQueue = new LinkedList(); // <AuthRequestQueue>
    /**
     * preferenceLock guards the stored id/name pair so that it is read and written as a unit, and
     * queueLock guards requestQueue.
     */
    final Object preferenceLock = new Object();
    final Object queueLock = new Object();

    public interface AccountManagerAuthListener {
        public void onAuthFinished(boolean result, int resultCode, String message);

        public boolean onAuthError(int errorType, String message);
    }

    /**
     * The payload passed to notifyObservers, carrying the result code, the raw result string and
     * the listener that was told.
     */
    public class ResultNotify {
        final MGAccountManager owner;
        public String message = null;
        public int resultCode = 0;
        public AccountManagerAuthListener listener = null;

        public ResultNotify(MGAccountManager owner, int resultCode, String message,
                AccountManagerAuthListener listener) {
            this.owner = owner;
            this.message = message;
            this.resultCode = resultCode;
            this.listener = listener;
        }
    }

    /**
     * One queued request. When both userId and accountName are null, it re-authenticates with
     * whatever identity is stored when it starts.
     */
    class AuthRequestQueue {
        final MGAccountManager owner;
        /**
         * Set when the request starts, so a repeat processNextRequest call does not start the head
         * a second time while it is still running.
         */
        public boolean started = false;
        final String userId;
        final String accountName;
        final AccountManagerAuthListener listener;

        public AuthRequestQueue(MGAccountManager owner, String userId, String accountName,
                AccountManagerAuthListener listener) {
            this.owner = owner;
            this.userId = userId;
            this.accountName = accountName;
            this.listener = listener;
        }

        final boolean isDefaultRequest() {
            return userId == null && accountName == null;
        }
    }

    public MGAccountManager(Context context, String account) {
        this.context = context;
        this.defaultAccount = account;
    }

    /**
     *  LinkedListに詰まってるリクエストを逐次的に実行する
     */
    final void processNextRequest() {

        // peek, not poll: the head stays queued until its own callback removes it.
        AuthRequestQueue readingRequestQueue = (AuthRequestQueue) requestQueue.peek();
        if (readingRequestQueue == null || readingRequestQueue.started == true) return;

        readingRequestQueue.started = true;

        final String userId;
        // Resolving the stored values now, rather than at enqueue time, lets a default request
        // pick up any identity written by the requests ahead of it.
        if (readingRequestQueue.isDefaultRequest()) {
            userId = getStoredUserId();
        } else {
            userId = readingRequestQueue.userId;
        }

        final String accountName;
        if (readingRequestQueue.isDefaultRequest()) {
            accountName = getStoredAccountName();
        } else {
            accountName = readingRequestQueue.accountName;
        }

        final AccountManagerAuthListener requestListener = readingRequestQueue.listener;

        // 認証処理
        taskManager.authenticate(userId, accountName, "MV55", "1.2.0",
                new MGTaskManager$AuthConnectionListener() {
                    @Override
                    public final void onAuthResult(String resultString) {
                        boolean notifyFlag = true;
                        boolean success = false;
                        int resultCode = AccountAuthConnection
                                .mapResultCode(resultString,
                                        MGConnectionManager.SESSION_CREATE_URL);

                        int guestTransition = -1;

                        String storedUserId;
                        String storedAccount;

                        // Codes 0 and -110 both take the success path.
                        if ((resultCode == 0) || (-110 == resultCode)) {

                            storedUserId = getStoredUserId();
                            storedAccount = getStoredAccountName();

                            // Example: with no stored user id (guest), a request with userId "a"
                            // and a non-default accountName gives 1. The reverse case, a stored
                            // user followed by a null userId with the default accountName, gives
                            // 2.
                            if (storedUserId == null && storedAccount.equals(defaultAccount)
                                    && userId != null && !accountName.equals(defaultAccount)) {
                                guestTransition = 1;
                            } else if (storedUserId != null && !storedAccount.equals(defaultAccount)
                                    && userId == null && accountName.equals(defaultAccount)) {
                                guestTransition = 2;
                            }


                            synchronized (preferenceLock) {
                                databaseManager.setPreference(context.getString(R.string.pref_account_name), accountName);
                                databaseManager.setPreference(context.getString(R.string.pref_current_user_id), userId);

                            }
                            success = true;

                            requestListener.onAuthFinished(true, resultCode, resultString);

                        } else if (2 == resultCode) {

                            // For code 2, the default account is added through addUser. If that
                            // succeeds and this request had a userId, the same caller is re-queued
                            // as a (null, defaultAccount) request and hears the result only when
                            // that request finishes. Otherwise the caller is told directly.
                            final AccountManagerAuthListener autoListener = new AccountManagerAuthListener() {

                                @Override
                                public final void onAuthFinished(boolean result, int resultCode, String message) {
                                    if (result && userId != null) {
                                        enqueueAuth(null, defaultAccount, requestListener);
                                    } else {
                                        requestListener.onAuthFinished(
                                                result, resultCode, message);
                                    }
                                }

                                @Override
                                public final boolean onAuthError(int style, String strings) {
                                    return requestListener.onAuthError(style, strings);
                                }
                            };

                            // This callback does its own notify, poll and processNextRequest, so
                            // the return below skips the shared tail. Without it, the head would
                            // be polled twice.
                            taskManager.addUser(defaultAccount, "MV55", "1.2.0",
                                    new MGTaskManager$AuthConnectionListener() {

                                        @Override
                                        public final void onAuthResult(String resultString) {

                                            int resultCode = MGConnectionManager.parseResultCode(resultString);

                                            if (resultCode == 0) {
                                                autoListener.onAuthFinished(true, resultCode, resultString);
                                            } else {
                                                autoListener.onAuthFinished(false, resultCode, resultString);
                                            }
                                            setChanged();
                                            notifyObservers(
                                                    new ResultNotify(MGAccountManager.this, resultCode, resultString, autoListener));
                                            clearChanged();

                                            // Trace: autoListener has already enqueued its
                                            // follow-up request, but the queue size was 2 then, so
                                            // nothing started. This poll drops the finished head,
                                            // and processNextRequest starts the follow-up.
                                            synchronized (queueLock) {
                                                requestQueue.poll();
                                                processNextRequest();
                                            }
                                        }

                                    });

                            notifyFlag = false;
                            return;

                        } else {
                            // Code 1 still tells the caller of the failure but sends no
                            // ResultNotify to Observers.
                            if (1 == resultCode) {
                                notifyFlag = false;
                            }
                            requestListener.onAuthFinished(false, resultCode, resultString);
                        }

                        if (notifyFlag) {
                            setChanged();
                            notifyObservers(new ResultNotify(MGAccountManager.this, resultCode, resultString, requestListener));
                            clearChanged();
                        }
                        // The transition Integer goes out after the ResultNotify.
                        if (guestTransition != -1) {
                            setChanged();
                            notifyObservers(guestTransition);
                            clearChanged();
                        }
                        // After a success, queued requests that the new stored identity already
                        // satisfies are removed and answered with this result. Example: with
                        // "a"/"p" stored, ("a","p"), (null,"p") and (null,null) are removed, while
                        // ("b","p") stays.
                        synchronized (queueLock) {
                            requestQueue.poll();
                            ArrayList finishedListeners = new ArrayList();
                            if (success) {
                                storedUserId = getStoredUserId();
                                storedAccount = getStoredAccountName();
                                Iterator iterator = requestQueue.iterator();

                                while (iterator.hasNext()) {
                                    AuthRequestQueue nextReq = (AuthRequestQueue) iterator.next();
                                    boolean existRequest = false;
                                    if (nextReq.userId == null) {
                                        if (nextReq.accountName == null || nextReq.accountName.equals(storedAccount)) {
                                            existRequest = true;
                                        }
                                    } else {
                                        if (nextReq.userId.equals(storedUserId) && nextReq.accountName.equals(storedAccount)) {
                                            existRequest = true;
                                        }
                                    }
                                    if (existRequest) {
                                        finishedListeners.add(nextReq.listener);
                                        iterator.remove();
                                    }
                                }

                            }
                            AccountManagerAuthListener listener;
                            // The loop's update clause calls onAuthFinished after each assignment,
                            // so every collected listener is called once. On failure the list is
                            // empty. The calls run while queueLock is held.
                            for (Iterator listenerIterator = finishedListeners.iterator(); listenerIterator.hasNext();
                                    listener.onAuthFinished(success, resultCode, resultString)) {
                                listener = (AccountManagerAuthListener) listenerIterator.next();
                            }

                            // Starts the next request, which may be one queued by a listener just
                            // called.
                            processNextRequest();
                        }
                    }

                });
    }

    /**
     * In the guest state, this returns defaultAccount without reading the preference.
     */
    public final String getStoredAccountName() {
        String result;
        synchronized (preferenceLock) {
            // getStoredUserId takes preferenceLock again, which Java's reentrant monitors allow.
            if (getStoredUserId() == null) {
                result = defaultAccount;
            } else {
                result = databaseManager.getPreference(context.getString(R.string.pref_account_name));
            }
        }

        return result;
    }

    /**
     * Queues a default request, which re-authenticates the stored identity.
     */
    public final void requestAuth(AccountManagerAuthListener listener) {
        enqueueAuth(null, null, listener);
    }

    public final void setManagers(MGDatabaseManager databaseManager,
            MGTaskManager taskManager) {
        this.databaseManager = databaseManager;
        this.taskManager = taskManager;
    }

    /**
     * The request starts here only if the queue was empty. Otherwise the running request's
     * callback starts it. processNextRequest runs under queueLock.
     */
    public final void enqueueAuth(String userId, String accountName,
            AccountManagerAuthListener listener) {
        synchronized (queueLock) {
            requestQueue.add(new AuthRequestQueue(this, userId, accountName, listener));
            if (requestQueue.size() == 1) {
                processNextRequest();
            }
        }

    }

    public final String getStoredUserId() {
        String result = null;
        synchronized (preferenceLock) {
            result = databaseManager.getPreference(context.getString(R.string.pref_current_user_id));
        }
        return result;
    }

    /**
     * The signed-in account (the e-mail the session was made with), or null for the guest
     * account.
     */
    public final String getAccount() {
        return getStoredUserId();
    }

    /** The signed-in account's password (PIN), or null for the guest account. */
    public final String getPassword() {
        synchronized (preferenceLock) {
            // For a signed-in user, this returns the value stored under pref_account_name.
            return (getStoredUserId() == null) ? null : getStoredAccountName();
        }
    }

    /**
     * Signs in as email with password. With both null (a guest's getAccount and getPassword), the
     * identity stored when the request starts signs in again.
     */
    public final void authenticate(String email, String password, AccountManagerAuthListener listener) {
        // email and password fill the userId and accountName slots of the queued request.
        enqueueAuth(email, password, listener);
    }

    /**
     * The account a queued sign-in or sign-out is changing to (the guest account as
     * defaultAccount), or null when none is queued.
     */
    public final String getChangingAccount() {
        // Scans in queue order, including the head in flight, and skips default requests.
        // String.valueOf turns null into "null", so a null userId matches a null stored id.
        // Example: stored "a" and queued (null,"x") differ, so the result is defaultAccount.
        String current = getStoredUserId();
        synchronized (queueLock) {
            for (Object request : requestQueue) {
                AuthRequestQueue queued = (AuthRequestQueue) request;
                if (!queued.isDefaultRequest() && !String.valueOf(queued.userId).equals(String.valueOf(current))) {
                    return (queued.userId == null) ? defaultAccount : queued.userId;
                }
            }
        }
        return null;
    }
}
