/*
 * Process-wide wrapper around one TextToSpeech engine. init starts the engine asynchronously. Its
 * callback marks the manager ready or shuts it down, then broadcasts the result, and finished
 * utterances are broadcast with their ids. speak and stop do nothing until ready is true. shutdown
 * releases the engine so that init can start another, and every broadcast goes only to the app's
 * own package.
 */
package com.talbeza.android.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;

//////////////////////////////////////////////////////////////////////////////
// class TextToSpeechManager
//
// TextToSpeechのラッパクラス。
//////////////////////////////////////////////////////////////////////////////
/**
 * {@link android.speech.tts.TextToSpeech} のラッパークラスです。<br>
 *
 */
public class TextToSpeechManager {

    /**
     * Created lazily on the first getInstance call; shutdown releases the engine but leaves this
     * instance in place.
     */
    private static TextToSpeechManager instance = null;
    /** シングルトンです。 */
    public static TextToSpeechManager getInstance(){
        if(null==instance){
            instance = new TextToSpeechManager();
        }
        return instance;
    }

    /**
     * Set by init and cleared by shutdown; the broadcast helpers send nothing while it is null.
     */
    Context context;
    /**
     * Non-null from init until shutdown; init uses a null value to tell that no engine exists yet.
     */
    TextToSpeech tts;
    /**
     * 初期化に失敗するとfalseに戻ります。
     */
    boolean initialized = false;
    /**
     * 初期化済でtrueになります。
     */
    volatile boolean ready = false;

    private TextToSpeechManager() {
    }

    /**
     * 初期化完了をsendBroadcastで通知します。
     */
    static void sendInitCompleted(Context context, int status) {
        // A null context sends nothing.
        if (context != null) {
            Intent intent = new Intent("com.talbeza.android.publis_for_android_tongliTextToSpeechManager.ACTION_INIT_COMPLETED");
            // setPackage limits delivery to receivers inside the sending app. The status extra
            // carries TextToSpeech.SUCCESS or the engine's error code.
            intent.setPackage(context.getPackageName());
            intent.putExtra("com.talbeza.android.publis_for_android_tongliTextToSpeechManager.INIT_STATUS", status);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 読み上げ完了をsendBroadcastで通知します。
     */
    static void sendSpeakCompleted(TextToSpeechManager manager, String utteranceId) {
        // Reads the context from the manager at send time, so nothing is broadcast once shutdown
        // has cleared it.
        if (manager.context != null) {
            Intent intent = new Intent("com.talbeza.android.publis_for_android_tongliTextToSpeechManager.ACTION_SPEAK_COMPLETED");
            intent.setPackage(manager.context.getPackageName());
            intent.putExtra("com.talbeza.android.publis_for_android_tongliTextToSpeechManager.NAME_UTTERANCE_ID",
                    utteranceId);
            manager.context.sendBroadcast(intent);
        }
    }

    /**
     * Always returns true; from here on the manager is ready to speak.
     */
    static boolean markInitialized(TextToSpeechManager manager) {
        // Called from onInit under the manager's monitor. Writing the volatile ready makes the
        // change visible to threads that call speak, stop or isReady without locking.
        manager.initialized = true;
        manager.ready = true;
        return true;
    }

    /**
     * 読み上げエンジンを起動します。完了はACTION_INIT_COMPLETEDで通知します。
     * 起動済みのときは何もしません。
     */
    public final synchronized void init(Context context) {
        // A second call while an engine exists does nothing and keeps the first context, even if a
        // different one is passed.
        if (tts == null) {
            this.context = context;
            TextToSpeechManager$1 listener = new TextToSpeechManager$1();
            // onInit synchronizes on this manager, so even if the engine reports quickly, the
            // callback waits until init returns and finds this field already set.
            listener.manager = this;
            tts = new TextToSpeech(context, listener);
        }
    }

    /**
     * @param text 文字列
     * @param params TTS関連の追加パラメータ。null 可
     */
    @SuppressWarnings("deprecation")
    public final void speak(String text, HashMap params){
        // Text passed before the init callback has succeeded is dropped, not queued.
        if(ready){
            // QUEUE_ADD appends this text behind any utterance still playing. Completion
            // broadcasts need an utterance id in params under
            // TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID.
            tts.speak(text, TextToSpeech.QUEUE_ADD, params);
        }
    }

    /**
     * 使用可能かどうかを返します。
     * @return 準備完了のときtrue。初期化完了していなくても不正状態要因で読み上げができない場合false。
     */
    public final boolean isReady(){
        return ready;
    }

    /**
     * 読み上げを停止します。
     */
    public final void stop(){
        // Like speak, this does nothing before initialization succeeds or after shutdown.
        if(ready){
            tts.stop();
        }
    }

    /**
     * インスタンスを破棄します。<br>
     */
    @SuppressWarnings("deprecation")
    public final void shutdown(){
        // The flags drop first, so from this point on speak, stop and the completion listeners
        // skip their work.
        ready = false;
        initialized = false;
        if(null!=tts){
            // Level 15 is ICE_CREAM_SANDWICH_MR1, the level tested in onInit, so the listener kind
            // that was attached is the one cleared.
            if (Build.VERSION.SDK_INT >= 15) {
                tts.setOnUtteranceProgressListener(null);
            } else {
                tts.setOnUtteranceCompletedListener(null);
            }
            // Pending speech is stopped before the engine is released; tts then becomes null so a
            // later init can create a fresh engine.
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        // With the context dropped, both broadcast helpers send nothing until init runs again.
        context = null;
    }
}
